package com.navercorp.nid.profile;

/** Stand-in for the Naver login SDK: the answer to a profile request. */
public interface NidProfileCallback<T> {
    void onSuccess(T result);

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
