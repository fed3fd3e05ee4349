/*
 * Handles the server reply to the nickname availability check sent from the nickname dialog in
 * LoginActivity. The JSON body goes first to PlayerViewUtil.handleErrorResponse, and only when
 * that returns false is the r0 code turned into a toast. Every path, including failure and
 * exceptions, ends by dismissing the loading dialog shown before the call was enqueued.
 */
package com.jalrenix.fo4book.activity;

import android.util.Log;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.R;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DuplicateCheckCallback implements Callback {

	final LoginActivity activity;

	DuplicateCheckCallback (LoginActivity activity) {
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
				String r0 = resultJson.getString("r0");
				// "D" shows main12 and "A" shows main55; a reply without r0 makes getString throw,
				// which lands in the catch below.
				if("D".equals(r0)) {
					PlayerViewUtil.showToast(activity.getString(R.string.main12));
				} else if("A".equals(r0)) {
					PlayerViewUtil.showToast(activity.getString(R.string.main55));
				} else {
					PlayerViewUtil.showNetworkError();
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
