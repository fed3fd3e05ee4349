/*
 * Handles the reply to saving an "N" agreement from TermsAgreeActivity.onExitConfirmed. When
 * handleErrorResponse returns false, the stored user is cleared and the terms screen finishes with
 * no result set. On a network failure or a parse exception the screen stays open. The loading
 * dialog is dismissed in every case.
 */
package com.jalrenix.fo4book.activity;

import android.util.Log;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.AppPreferences;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TermsSaveCallback implements Callback {

	final TermsAgreeActivity activity;

	TermsSaveCallback (TermsAgreeActivity activity) {
		this.activity = activity;
	}

	public void onFailure(Call call, Throwable t) {
		PlayerViewUtil.showNetworkError();
		LoadingDialog.dismissLoadingDialog();
	}

	public void onResponse(Call call, Response response) {
		try {
			JSONObject resultJson = new JSONObject(((ResponseBody)response.body()).string());
			if(!PlayerViewUtil.handleErrorResponse(resultJson)) {
				AppPreferences.clearUserInfo();
				activity.finish();
			}
		} catch (Exception e) {
			PlayerViewUtil.showNetworkError();
			Log.e("error", Log.getStackTraceString(e)) ;
		} finally {
			LoadingDialog.dismissLoadingDialog();
		}
	}
}
