/*
 * Receives the Naver profile requested in LoginActivity.onNaverResult and forwards its id to
 * loginWithUserId, which does the server lookup. Both failure callbacks show the same comm141
 * toast with only the description, and the error code is not shown.
 */
package com.jalrenix.fo4book.activity;

import com.jalrenix.fo4book.R;
import com.navercorp.nid.profile.data.NidProfileResponse;

import com.jalrenix.fo4book.util.PlayerViewUtil;

import com.navercorp.nid.profile.NidProfileCallback;

class NaverProfileCallback implements NidProfileCallback<NidProfileResponse> {

	final LoginActivity activity;

	NaverProfileCallback (LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(NidProfileResponse nidProfileResponse) {
		String userId = nidProfileResponse.getProfile().getId();
		activity.loginWithUserId(userId);
	}

	@Override
	public void onFailure(int errorCode, String errorDescription) {
		PlayerViewUtil.showToast(activity.getString(R.string.comm141, errorDescription));
	}

	@Override
	public void onError(int errorCode, String errorDescription) {
		PlayerViewUtil.showToast(activity.getString(R.string.comm141, errorDescription));
	}
}
