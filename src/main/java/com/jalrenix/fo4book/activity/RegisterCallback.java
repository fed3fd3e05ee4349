/*
 * Handles the reply to the nickname registration request from the LoginActivity dialog. The JSON
 * body goes through PlayerViewUtil.handleErrorResponse first; otherwise r0 picks the outcome. The
 * account id, nickname field and dialog are kept so the success path can read the final nickname
 * and close the dialog. The loading dialog is dismissed on every path.
 */
package com.jalrenix.fo4book.activity;

import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.R;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.AppPreferences;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterCallback implements Callback {

	final LoginActivity activity;
	final String id;
	final EditText nicknameInput;
	final AlertDialog dialog;

	RegisterCallback (LoginActivity activity, String id, EditText nicknameInput, AlertDialog dialog) {
		this.activity = activity;
		this.id = id;
		this.nicknameInput = nicknameInput;
		this.dialog = dialog;
	}

	public void onFailure(Call call, Throwable t) {
		PlayerViewUtil.showNetworkError();
		LoadingDialog.dismissLoadingDialog();
	}

	public void onResponse(Call call, Response response) {
		try {
			JSONObject resultJson = new JSONObject(((ResponseBody)response.body()).string());
			if(!PlayerViewUtil.handleErrorResponse(resultJson)) {
				String r0 = resultJson.getString("r0");
				// "D" shows main12 and leaves the dialog open so another nickname can be tried.
				if ("D".equals(r0)) {
					PlayerViewUtil.showToast(activity.getString(R.string.main12));
				} else if ("S".equals(r0)) {
					// The nickname is read from the field when the reply arrives;
					// completeRegistration saves it and finishes the activity before the dialog is
					// dismissed.
					activity.completeRegistration(id, nicknameInput.getText().toString());
					dialog.dismiss();
				} else {
					PlayerViewUtil.showNetworkError();
					// Any other code clears the stored user and closes the dialog, leaving the
					// login screen open.
					AppPreferences.clearUserInfo();
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			PlayerViewUtil.showNetworkError();
			Log.e("error", Log.getStackTraceString(e)) ;
		} finally {
			LoadingDialog.dismissLoadingDialog();
		}
	}
}
