package com.kakao.sdk.auth.model;

/** Stand-in for the Kakao login SDK: the token of a signed-in account. */
public class OAuthToken {
    private final String userId;

    public OAuthToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
