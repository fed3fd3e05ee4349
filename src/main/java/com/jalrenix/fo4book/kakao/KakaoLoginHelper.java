package com.jalrenix.fo4book.kakao;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.LoginActivity;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.kakao.sdk.user.UserApiClient;

/**
 * Kakao login for LoginActivity: signs in with the Kakao account, reads the Kakao user id and
 * hands it to LoginActivity.loginWithUserId. A failure shows its message.
 */
public class KakaoLoginHelper {
    private final LoginActivity activity;

    public KakaoLoginHelper(LoginActivity activity) {
        this.activity = activity;
    }

    public void login() {
        UserApiClient.getInstance().loginWithKakaoAccount(activity, (token, error) -> {
            if (error != null) {
                PlayerViewUtil.showToast(activity.getString(R.string.comm141, error.getMessage()));
                return;
            }
            UserApiClient.getInstance().me((user, meError) -> {
                if (meError != null) {
                    PlayerViewUtil.showToast(activity.getString(R.string.comm141, meError.getMessage()));
                } else {
                    activity.loginWithUserId(String.valueOf(user.getId()));
                }
            });
        });
    }
}
