package com.navercorp.nid.oauth;

/** Stand-in for the Naver login SDK: why a login did not complete. */
public enum NidOAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
