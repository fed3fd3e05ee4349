/*
 * Declares two form-posting Retrofit requests for team colours. One posts three fields to get a
 * list and the other posts a single field to fetch one entry, and each returns a raw Call that has
 * not yet run.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TeamColorApi {

    @FormUrlEncoded
    @POST("teamColor/getTeamColorList.jsp")
    Call<ResponseBody> getTeamColorList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("teamColor/getTeamColorInfo.jsp")
    Call<ResponseBody> getTeamColorInfo(
            @Field("p0") String p0);




}
