package com.navercorp.nid;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.navercorp.nid.oauth.NidOAuthBridgeActivity;
import com.navercorp.nid.oauth.NidOAuthErrorCode;

/**
 * Stand-in for the Naver login SDK, which cannot be had here. authenticate opens the SDK's
 * bridge screen through the caller's launcher; it answers RESULT_OK with the user id in the
 * system property stub.naver.userid, or RESULT_CANCELED with the error in stub.naver.error.
 */
public class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;
    private String lastErrorDescription = "";
    private String userId;

    public void authenticate(Context context, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(context, NidOAuthBridgeActivity.class));
    }

    public NidOAuthErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDescription() {
        return lastErrorDescription;
    }

    /** Records the outcome the bridge screen reached. */
    public void setResult(String userId, NidOAuthErrorCode errorCode, String errorDescription) {
        this.userId = userId;
        this.lastErrorCode = errorCode;
        this.lastErrorDescription = errorDescription;
    }

    public String getUserId() {
        return userId;
    }
}
