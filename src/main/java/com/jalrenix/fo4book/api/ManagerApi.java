/*
 * Declares one form-encoded POST that sends three positional fields to the manager list endpoint
 * and returns the raw body.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ManagerApi {
    @FormUrlEncoded
    @POST("manager/getManagerList.jsp")
    Call<ResponseBody> getManagerList(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2);
}
