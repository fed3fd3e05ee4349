/*
 * Declares three form-encoded POST calls under main/ that send one or two positional fields and
 * return the raw response body.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MainApi {
    @FormUrlEncoded
    @POST("main/getCodeList.jsp")
    Call<ResponseBody> getCodeList(@Field("p0") String p0);

    @FormUrlEncoded
    @POST("main/checkByDay.jsp")
    Call<ResponseBody> checkByDay(@Field("p0") String p0, @Field("p1") String p1);

    @FormUrlEncoded
    @POST("main/getMainData5.jsp")
    Call<ResponseBody> getMainData(@Field("p0") String p0, @Field("p1") String p1);
}
