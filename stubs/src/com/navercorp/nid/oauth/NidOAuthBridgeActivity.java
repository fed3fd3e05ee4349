package com.navercorp.nid.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.navercorp.nid.NaverIdLoginSDK;

/**
 * Stand-in for the Naver login SDK's sign-in screen: it signs in at once with the user id in the
 * system property stub.naver.userid, or fails with the error in stub.naver.error.
 */
public class NidOAuthBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String error = System.getProperty("stub.naver.error");
        if (error != null && !error.isEmpty()) {
            NaverIdLoginSDK.INSTANCE.setResult(null, NidOAuthErrorCode.CLIENT_USER_CANCEL, error);
            setResult(RESULT_CANCELED);
        } else {
            NaverIdLoginSDK.INSTANCE.setResult(System.getProperty("stub.naver.userid", "N2001"), NidOAuthErrorCode.NONE, "");
            setResult(RESULT_OK);
        }
        finish();
    }
}
