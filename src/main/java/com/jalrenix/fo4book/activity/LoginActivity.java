/*
 * Runs the sign-in screen, which turns a login account id into a stored user. The Naver button
 * reaches loginWithUserId through NaverProfileCallback, and the Kakao button hands off to
 * KakaoLoginHelper. loginWithUserId asks the server about the id, then either saves the user and
 * closes, or launches TermsAgreeActivity through termsLauncher. onTermsResult may then open the
 * nickname dialog, whose requests go through DuplicateCheckCallback and RegisterCallback back into
 * completeRegistration. finishWithResult closes the screen and sets a result only for the callers
 * it recognises in fromActivity.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.UserApi;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.kakao.KakaoLoginHelper;

import com.jalrenix.fo4book.R;
import com.kakao.sdk.user.UserApiClient;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.AppPreferences;

import java.util.Objects;

import com.navercorp.nid.NaverIdLoginSDK;

import com.navercorp.nid.oauth.NidOAuthLogin;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity
		implements View.OnClickListener {

	LinearLayout kakaoLoginButton;
	LinearLayout naverLoginButton;
	Toolbar toolbar;
	private KakaoLoginHelper kakaoLoginHelper;
	/**
	 * Simple class name of the caller from the "fromActivity" extra; finishWithResult uses it to
	 * decide whether to set a result.
	 */
	String fromActivity;
	String loginType = null;
	/**
	 * Both launchers are registered in initViews during onCreate, since registerForActivityResult
	 * must be called before the activity is started.
	 */
	private ActivityResultLauncher termsLauncher = null;
	private ActivityResultLauncher naverLoginLauncher = null;

	/**
	 * Builds a non-cancelable dialog that stays open until RegisterCallback dismisses it or the
	 * user presses the negative button.
	 */
	private void showNicknameDialog(String id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
		// Masking drops the alpha byte so the hex string is RGB for the font tag, e.g. 0xFF3366CC
		// becomes "#3366cc".
		String btnTextColor = "#" + Integer.toHexString(
				ContextCompat.getColor(this, R.color.point1) & 0x00ffffff
		);

		dialog.setTitle(Html.fromHtml("<font color='" + btnTextColor + "'>" + getString(R.string.main09) + "</font>"));

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.pop_regusername, null);
		EditText username = (EditText) view.findViewById(R.id.username);
		TextView btnDuplchk = (TextView) view.findViewById(R.id.btn_duplchk);
		btnDuplchk.setOnClickListener(view1 -> checkDuplicateNickname(username, view1));
		dialog.setView(view);
		// The null listener keeps the default auto-dismiss from firing on a tap; the real handler
		// is attached in the show listener.
		dialog.setPositiveButton(getString(R.string.comm02), null);
		dialog.setNegativeButton(getString(R.string.comm03), (d, i) -> dismissDialog(d, i));

		AlertDialog alertDialog = dialog.create();
		alertDialog.setCancelable(false);
		// getButton only returns the positive button once the dialog is shown, so the binding has
		// to happen here.
		alertDialog.setOnShowListener(d -> {
			bindRegisterButton(alertDialog, username, id, d);
		});
		alertDialog.show();
	}

	/**
	 * Called by RegisterCallback on an "S" reply. The account id goes in the first and sixth
	 * saveUserInfo slots and the nickname in the second, matching the r0, r1 and id order used in
	 * loginWithUserId.
	 */
	final void completeRegistration(String userid, String nickname) {
		Toast toast = Toast.makeText(
				this,
				getString(R.string.main13),
				Toast.LENGTH_SHORT
		);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		AppPreferences.saveUserInfo(userid, nickname, "", "", "", userid);
		finishWithResult();
	}

	private void initViews() {
		// finish() does not return, so the setup below still runs for a stored login.
		if (AppPreferences.isLoggedIn()) {
			finish();
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");

		Intent intent = getIntent();
		fromActivity = intent.getStringExtra("fromActivity");

		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		kakaoLoginButton = (LinearLayout) findViewById(R.id.btn_kakao_login);
		naverLoginButton = (LinearLayout) findViewById(R.id.btn_naver_login);
		kakaoLoginHelper = new KakaoLoginHelper(this);
		kakaoLoginButton.setOnClickListener(this);
		naverLoginButton.setOnClickListener(this);

		termsLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> onTermsResult(result)
		);
		naverLoginLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> onNaverResult(result)
		);
	}

	/**
	 * TermsAgreeActivity returns "userId" and "new". new=true opens the nickname dialog; false
	 * finishes. Any other result code logs out, shows a toast and leaves this screen open.
	 */
	private void onTermsResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK) {
			String userId = result.getData().getStringExtra("userId");
			if (result.getData().getBooleanExtra("new", false)) {
				showNicknameDialog(userId);
			} else {
				finishWithResult();
			}
		} else {
			// A known user was saved before the terms screen; not agreeing logs them out again.
			AppPreferences.clearUserInfo();
			PlayerViewUtil.showToast(getString(R.string.termsAgree10));
		}
	}

	private void onNaverResult(ActivityResult result) {
		// RESULT_OK means the Naver OAuth flow finished; the profile call fetches the id that
		// NaverProfileCallback passes on.
		if(result.getResultCode() == RESULT_OK) {
			new NidOAuthLogin().callProfileApi(new NaverProfileCallback(this));
		} else {
			// The SDK's last error is formatted as "[code] description" into comm141.
			PlayerViewUtil.showToast(getString(R.string.comm141, "[" + NaverIdLoginSDK.INSTANCE.getLastErrorCode().getCode() + "] " + NaverIdLoginSDK.INSTANCE.getLastErrorDescription()));
		}
	}

	/**
	 * Checks run in order. Blank input shows main18, and fewer than 2 characters shows main11, so
	 * "a" stops there and "ab" goes on. When checkBannedWords returns false, nothing more happens
	 * here.
	 */
	private void checkDuplicateNickname (EditText username, View view) {
		if (StringUtil.isBlank(username.getText().toString())) {
			Toast toast = Toast.makeText(
					this,
					getString(R.string.main18),
					Toast.LENGTH_SHORT
			);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			if( username.getText().length() >= 2) {
				if (PlayerViewUtil.checkBannedWords(username.getText().toString(), true, this)) {
					// Only the AES-encrypted nickname is sent, and DuplicateCheckCallback
					// dismisses the loading dialog on every outcome.
					Call<ResponseBody> call = CryptoHelper.createDataClient().create(UserApi.class).getUsernameCheck(CryptoHelper.encryptAes(username.getText().toString()));
					LoadingDialog.showLoadingDialog(this);
					call.enqueue(new DuplicateCheckCallback(this));
				}
			} else {
				Toast toast = Toast.makeText(
						this,
						getString(R.string.main11),
						Toast.LENGTH_SHORT
				);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	private static void dismissDialog(DialogInterface dialog, int i) {
		dialog.cancel();
	}

	/**
	 * Uses the same checks as checkDuplicateNickname, but a passing nickname is registered
	 * directly; a prior availability check is not required.
	 */
	private void onRegisterClicked (EditText username, String id, AlertDialog dialog, View view) {
		if (StringUtil.isBlank(username.getText().toString())) {
			Toast toast = Toast.makeText(
					this,
					getString(R.string.main18),
					Toast.LENGTH_SHORT
			);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			if (username.getText().length() >= 2) {
				if (PlayerViewUtil.checkBannedWords(username.getText().toString(), true, this)) {
					// The account id is encrypted, while the nickname is sent as typed, together
					// with the Android id.
					Call<ResponseBody> call = CryptoHelper.createDataClient().create(UserApi.class).regUsername(CryptoHelper.encryptAes(id), username.getText().toString(), PlayerViewUtil.getAndroidId(this));
					LoadingDialog.showLoadingDialog(this);
					// The dialog is handed over so RegisterCallback can close it; on "D" it stays
					// open for another try.
					call.enqueue(new RegisterCallback(this, id, username, dialog));
				}
			} else {
				Toast toast = Toast.makeText(
						this,
						getString(R.string.main11),
						Toast.LENGTH_SHORT
				);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	private void bindRegisterButton(AlertDialog dialog, EditText username, String id, DialogInterface dialogInterface) {
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		ok.setOnClickListener(view -> {
			onRegisterClicked(username, id, dialog, view);
		});
	}

	/**
	 * A null or unrecognised fromActivity finishes with no result set;
	 * overridePendingTransition(0, 0) removes the close animation.
	 */
	public void finishWithResult () {
		Intent intent = null;
		if ( MainActivity.class.getSimpleName().equals(fromActivity)) {
			intent = new Intent(this, MainActivity.class);
		} else if ( SettingActivity.class.getSimpleName().equals(fromActivity)) {
			intent = new Intent(this, SettingActivity.class);
		}
		if (intent != null) {
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Looks the account id up on the server. On an error reply, Kakao is unlinked and nothing is
	 * saved. A blank r0 sends the id to the terms screen as "newUser". Otherwise the user is saved
	 * and the screen either closes (r5 "Y") or goes to the terms screen with "userid".
	 */
	public void loginWithUserId (String id) {
		Call<ResponseBody> call = CryptoHelper.createDataClient().create(UserApi.class).getUsername(CryptoHelper.encryptAes(id), PlayerViewUtil.getAndroidId(this));
		LoadingDialog.showLoadingDialog(this);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, Throwable t) {
				PlayerViewUtil.showNetworkError();
				LoadingDialog.dismissLoadingDialog();
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					//결과값과 유저정보 호출
					JSONObject resultJson = new JSONObject(((ResponseBody) response.body()).string());
					if (PlayerViewUtil.handleErrorResponse(resultJson)) {
						//카카오 계정 연결 해제
						UserApiClient.getInstance().unlink(error -> null);
					} else {
						// Each value stays null when its key is absent, so a reply without r0
						// counts as a new account below.
						String userNo = null;
						String userId = null;
						String userName = null;
						String createDate = null;
						String profileImgUrl = null;
						String termsAgree = null;

						if (resultJson.has("r0")) {
							userNo = resultJson.getString("r0");
						}
						if (resultJson.has("r1")) {
							userId = resultJson.getString("r1");
						}
						if (resultJson.has("r2")) {
							userName = resultJson.getString("r2");
						}
						if (resultJson.has("r3")) {
							createDate = resultJson.getString("r3");
						}
						if (resultJson.has("r4")) {
							profileImgUrl = resultJson.getString("r4");
						}
						if (resultJson.has("r5")) {
							termsAgree = resultJson.getString("r5");
						}
						// Both {"r0":""} and a missing r0 pass isBlank. The raw id travels as
						// "newUser" and comes back as "userId" in onTermsResult.
						if (StringUtil.isBlank(userNo)) {
							Intent intent = new Intent(LoginActivity.this, TermsAgreeActivity.class);
							intent.putExtra("fromActivity", LoginActivity.this.getClass().getSimpleName());
							intent.putExtra("newUser", id);
							termsLauncher.launch(intent);
						} else {
							// Saved before the terms check so TermsAgreeActivity can read
							// AppPreferences.getKakaoUserId() when it stores the agreement.
							AppPreferences.saveUserInfo(userNo, userId, userName, createDate, profileImgUrl, id);
							// Only the exact string "Y" skips the terms screen; null, "N" or any
							// other value asks for agreement again.
							if ("Y".equals(termsAgree)) {
								finishWithResult();
								return;
							}
							Intent intent = new Intent(LoginActivity.this, TermsAgreeActivity.class);
							intent.putExtra("fromActivity", LoginActivity.this.getClass().getSimpleName());
							// TermsAgreeActivity treats a blank newUser as an existing account, so
							// only one of the two extras is ever set.
							intent.putExtra("userid", id);
							termsLauncher.launch(intent);
						}
					}
				} catch (Exception e) {
					PlayerViewUtil.showNetworkError();
					Log.e("error", Log.getStackTraceString(e));
				} finally {
					LoadingDialog.dismissLoadingDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_kakao_login) {
			loginType = "";
			kakaoLoginHelper.login();
		} else if (id == R.id.btn_naver_login) {
			loginType = "N";
			// The outcome arrives in onNaverResult through naverLoginLauncher.
			NaverIdLoginSDK.INSTANCE.authenticate(this, naverLoginLauncher);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initAds2();
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
