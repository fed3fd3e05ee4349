package com.jalrenix.fo4book.activity;

import android.util.Log;

import http.ResponseContent;

import util.CommonUtil;
import util.LoadingDialog;
import util.UserInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After "N" is stored, clears the login and closes the terms screen. With an error flag the screen
 * stays open. The loading dialog is hidden on every path.
 */
class TermsSaveCallback implements Callback {

	final TermsAgreeActivity activity;

	TermsSaveCallback (TermsAgreeActivity activity) {
		this.activity = activity;
	}

	public void onFailure(Call call, Throwable t) {
		CommonUtil.showErrorToast();
		LoadingDialog.hide();
	}

	public void onResponse(Call call, Response response) {
		try {
			JSONObject resultJson = new JSONObject(((ResponseContent)response.body()).string());
			if(!CommonUtil.hasError(resultJson)) {
				UserInfo.logout();
				activity.finish();
			}
		} catch (Exception e) {
			CommonUtil.showErrorToast();
			Log.getStackTraceString(e) ;
		} finally {
			LoadingDialog.hide();
		}
	}
}
