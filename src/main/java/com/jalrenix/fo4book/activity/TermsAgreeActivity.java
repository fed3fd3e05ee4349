/*
 * Shows the terms-of-use and privacy agreement screen and reports the choice through the activity
 * result. onCheckedChanged keeps two item checkboxes and a check-all box in step, and agreeing
 * needs both items. With a non-blank newUser extra, agreeing only returns that id with new=true
 * and sends no request. Otherwise agreeing saves "Y" for the stored Kakao user id and returns
 * new=false. Disagreeing needs a confirmation, and back is disabled, so the screen closes only
 * through these buttons or the paths they start.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.UserApi;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.R;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.AppPreferences;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsAgreeActivity extends AppCompatActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	CheckBox checkAll;
	CheckBox checkContentAgree;
	CheckBox checkPrivacyAgree;
	RelativeLayout termsArrow;
	RelativeLayout privacyArrow;
	RelativeLayout agreeButton;
	RelativeLayout disagreeButton;
	/**
	 * Simple class name of the launching activity; the agree paths build their result intent from
	 * it.
	 */
	String fromActivity;
	/**
	 * Account id from the lowercase "userid" extra, returned as "userId" after the agreement is
	 * saved.
	 */
	String userId;
	/**
	 * A non-blank value from the "newUser" extra selects the new-account path in onClick.
	 */
	String newUser;

	private void initViews() {
		Intent intent = getIntent();
		newUser = intent.getStringExtra("newUser");
		userId = intent.getStringExtra("userid");
		// With newUser "-999999" and no stored login the screen finishes, but finish() does not
		// return, so setup continues.
		if ("-999999".equals(newUser) && !AppPreferences.isLoggedIn()) {
			finish();
		}
		fromActivity = intent.getStringExtra("fromActivity");
		checkAll = (CheckBox) findViewById(R.id.check_all);
		checkContentAgree = (CheckBox) findViewById(R.id.check_contentagree);
		checkPrivacyAgree = (CheckBox) findViewById(R.id.check_privacyagree);
		termsArrow = (RelativeLayout) findViewById(R.id.arrow1);
		privacyArrow = (RelativeLayout) findViewById(R.id.arrow2);
		agreeButton = (RelativeLayout) findViewById(R.id.btn_agree);
		disagreeButton = (RelativeLayout) findViewById(R.id.btn_disagree);

		checkAll.setOnCheckedChangeListener(this);
		checkContentAgree.setOnCheckedChangeListener(this);
		checkPrivacyAgree.setOnCheckedChangeListener(this);
		termsArrow.setOnClickListener(this);
		privacyArrow.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		disagreeButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// setChecked with an unchanged value fires no callback, so the calls stop after one round.
		// Unchecking one item while both are checked clears checkAll, whose callback then leaves
		// the other item as it is.
		if (buttonView == checkAll) {
			// Worked cases: with both items checked, tapping checkAll off clears both. Unchecking
			// privacy by hand clears checkAll, this condition then fails, and content stays
			// checked.
			if (isChecked || (checkContentAgree.isChecked() && checkPrivacyAgree.isChecked())) {
				checkContentAgree.setChecked(isChecked);
				checkPrivacyAgree.setChecked(isChecked);
			}
		} else if (buttonView == checkContentAgree || buttonView == checkPrivacyAgree) {
			if (checkContentAgree.isChecked() && checkPrivacyAgree.isChecked()) {
				checkAll.setChecked(true);
			} else {
				checkAll.setChecked(false);
			}
		}
	}

	/**
	 * For any newUser other than "-999999" the screen just finishes with no result, which
	 * LoginActivity.onTermsResult treats as refusal. For "-999999" an "N" agreement is sent first,
	 * and TermsSaveCallback finishes.
	 */
	private void onExitConfirmed(DialogInterface dialogInterface, int i) {
		if (!"-999999".equals(newUser)) {
			finish();
		} else {
			LoadingDialog.showLoadingDialog(this);
			UserApi service = CryptoHelper.createDataClient().create(UserApi.class);
			Call<ResponseBody> call = service.saveTermsAgree(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), PlayerViewUtil.getAndroidId(this), "N");
			call.enqueue(new TermsSaveCallback(this));
		}
	}

	private static void dismissDisagreeDialog(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_agree) {
			if (checkContentAgree.isChecked() && checkPrivacyAgree.isChecked()) {
				// A null or empty newUser means an account LoginActivity already stored, so the
				// agreement is saved on the server.
				if (!StringUtil.isBlank(newUser)) {
					Intent intent = null;
					if (MainActivity.class.getSimpleName().equals(fromActivity)) {
						intent = new Intent(TermsAgreeActivity.this, MainActivity.class);
					} else if (LoginActivity.class.getSimpleName().equals(fromActivity)) {
						intent = new Intent(TermsAgreeActivity.this, LoginActivity.class);
					}
					// The new account id comes back with new=true, which
					// LoginActivity.onTermsResult turns into the nickname dialog; the server
					// records nothing yet.
					intent.putExtra("userId", newUser);
					intent.putExtra("new", true);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					LoadingDialog.showLoadingDialog(this);
					UserApi service = CryptoHelper.createDataClient().create(UserApi.class);
					// The user is identified by AppPreferences.getKakaoUserId(), stored by
					// LoginActivity before launching this screen, not by the userId extra.
					Call<ResponseBody> call = service.saveTermsAgree(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), PlayerViewUtil.getAndroidId(this), "Y");
					call.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, Throwable t) {
							PlayerViewUtil.showNetworkError();
							LoadingDialog.dismissLoadingDialog();
						}

						@Override
						public void onResponse(Call call, Response response) {
							try {
								JSONObject resultJson = new JSONObject(((ResponseBody)response.body()).string());
								if(!PlayerViewUtil.handleErrorResponse(resultJson)) {
									Intent intent = null;
									if (MainActivity.class.getSimpleName().equals(fromActivity)) {
										intent = new Intent(TermsAgreeActivity.this, MainActivity.class);
									} else if (LoginActivity.class.getSimpleName().equals(fromActivity)) {
										intent = new Intent(TermsAgreeActivity.this, LoginActivity.class);
									}
									// new=false makes LoginActivity finish with its own caller's
									// result instead of asking for a nickname.
									intent.putExtra("userId", userId);
									intent.putExtra("new", false);
									setResult(RESULT_OK, intent);
									PlayerViewUtil.showToast(getString(R.string.termsAgree08));
									finish();
								}
							} catch (Exception e) {
								PlayerViewUtil.showNetworkError();
								Log.e("error", Log.getStackTraceString(e)) ;
							} finally {
								LoadingDialog.dismissLoadingDialog();
							}
						}
					});
				}
			} else {
				PlayerViewUtil.showToast(getString(R.string.termsAgree07));
			}
		} else if (id == R.id.btn_disagree) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
			String btnTextColor = "#" + Integer.toHexString(
					ContextCompat.getColor(this, R.color.point1) & 0x00ffffff
			);
			builder.setTitle(Html.fromHtml("<font color='" + btnTextColor + "'>" + getString(R.string.termsAgree00) + "</font>"));
			builder.setMessage(getString("-999999".equals(newUser) ? R.string.termsAgree09 : R.string.termsAgree11));
			// Disagreeing acts only after this confirmation; the negative button just closes the
			// dialog.
			builder.setPositiveButton(getString(R.string.comm00), (d, i) -> onExitConfirmed(d, i));
			builder.setNegativeButton(getString(R.string.comm01), (d, i) -> dismissDisagreeDialog(d, i));
			builder.show();
		} else if (id == R.id.arrow1) {
			// Both arrows open WebviewActivity with a title and URL from resources and leave the
			// checkboxes as they are.
			Intent intent1 = new Intent(this, WebviewActivity.class);
			intent1.putExtra("title", getString(R.string.setting52));
			intent1.putExtra("url", getString(R.string.url_termsOfUse));
			startActivity(intent1);
		} else if (id == R.id.arrow2) {
			Intent intent2 = new Intent(this, WebviewActivity.class);
			intent2.putExtra("title", getString(R.string.setting53));
			intent2.putExtra("url", getString(R.string.url_privacy));
			startActivity(intent2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termagree);
		// initViews finds views by id, so it must follow setContentView.
		initViews();
	}
}
