package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

/**
 * Stand-in for the Kakao login SDK, which cannot be had here. A login succeeds with the user id
 * in the system property stub.kakao.userid, or fails with the message in stub.kakao.error when
 * that is set. Answers come on the main thread, as the SDK's do.
 */
public class UserApiClient {
    public interface TokenCallback {
        void onResult(OAuthToken token, Throwable error);
    }

    public interface UserCallback {
        void onResult(User user, Throwable error);
    }

    public interface UnlinkCallback {
        Object invoke(Throwable error);
    }

    private static final UserApiClient INSTANCE = new UserApiClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OAuthToken token;

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    public void loginWithKakaoAccount(Context context, TokenCallback callback) {
        String error = System.getProperty("stub.kakao.error");
        handler.post(() -> {
            if (error != null && !error.isEmpty()) {
                token = null;
                callback.onResult(null, new IllegalStateException(error));
            } else {
                token = new OAuthToken(System.getProperty("stub.kakao.userid", "1001"));
                callback.onResult(token, null);
            }
        });
    }

    public void me(UserCallback callback) {
        handler.post(() -> {
            if (token == null) {
                callback.onResult(null, new IllegalStateException("not logged in"));
            } else {
                callback.onResult(new User(Long.parseLong(token.getUserId())), null);
            }
        });
    }

    public void unlink(UnlinkCallback callback) {
        token = null;
        handler.post(() -> callback.invoke(null));
    }
}
