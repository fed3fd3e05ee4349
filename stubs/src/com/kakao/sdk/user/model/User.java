package com.kakao.sdk.user.model;

/** Stand-in for the Kakao login SDK: the signed-in Kakao user. */
public class User {
    private final Long id;

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
