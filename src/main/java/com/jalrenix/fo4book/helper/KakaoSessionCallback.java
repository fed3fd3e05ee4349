/*
 * Handles Kakao login session events for MainActivity. When a session opens, it requests the
 * current user from the Kakao user API and passes a successful response to
 * activity.handleKakaoLogin. Login failures and profile-request failures are logged and shown as
 * toasts.
 */
package com.jalrenix.fo4book.helper;

import android.util.Log;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.MainActivity;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

public class KakaoSessionCallback implements ISessionCallback {

    /**
     * Used only when the profile request succeeds, to hand the response back to the activity.
     */
    MainActivity activity;

    public KakaoSessionCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 사용자 정보 요청
     */
    public void requestMe() {
        // The result arrives later in one of the three callbacks below.
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSuccess(MeV2Response result) {
                // 사용자 정보 요청 성공 시
                Log.i("KAKAO_API", "requestMe : 사용자 아이디: " + result.getId());
                // 여기서 로그인 처리하기!
                activity.handleKakaoLogin(result);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                // 사용자 정보 요청 실패 시
                Log.e("KAKAO_API", "requestMe : 사용자 정보 요청 실패: " + errorResult);

                // The comm99 string resource is filled with the failure text and read through the
                // application context, not through the activity.
                PlayerViewUtil.showToast(App.getAppContext().getString(R.string.comm99, "사용자 정보 요청 실패: " + errorResult));
            }

            // A closed session is only logged. No toast is shown and no login is handled.
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                // 세션 닫힘 시
                Log.e("KAKAO_API", "requestMe : 세션이 닫혀 있음: " + errorResult);
            }
        });
    }

    @Override
    public void onSessionOpened() {
        // 로그인 성공 시 - 여기서 바로 사용자 정보를 요청
        requestMe();
    }

    @Override
    public void onSessionOpenFailed(KakaoException exception) {
        // 로그인 실패 시
        Log.e("SessionCallback :: ", "onSessionOpenFailed : " + exception.getMessage());
        // Shows the fixed comm98 message. The exception text appears only in the log.
        PlayerViewUtil.showToast(App.getAppContext().getString(R.string.comm98));
    }
}
