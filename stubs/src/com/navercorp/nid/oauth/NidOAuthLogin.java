package com.navercorp.nid.oauth;

import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfileResponse;

/** Stand-in for the Naver login SDK: reads the signed-in user's profile. */
public class NidOAuthLogin {
    /**
     * Answers from the stored id, with no network request or onError.
     */
    public void callProfileApi(NidProfileCallback<NidProfileResponse> callback) {
        String userId = NaverIdLoginSDK.INSTANCE.getUserId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null) {
                callback.onFailure(401, "not logged in");
            } else {
                callback.onSuccess(new NidProfileResponse(userId));
            }
        });
    }
}
