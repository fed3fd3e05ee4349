/*
 * Declares three data-service calls: two form-encoded POSTs and one GET with query parameters.
 * Each returns the raw response body for the caller to parse.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DataCenterApi {
    @FormUrlEncoded
    @POST("DataCenter/SquadSetTeamColorInfo")
    Call<ResponseBody> setSquadTeamColorInfo(@Field("strJson") String strJson);

    /**
     * Both values are sent as query strings, and Retrofit leaves out a parameter whose value is
     * null.
     */
    @GET("DataCenter/PlayerInfo")
    Call<ResponseBody> getPlayerInfo(@Query("spid") String spid, @Query("n1Strong") String n1Strong);

    @FormUrlEncoded
    @POST("datacenter/PlayerPriceGraph")
    Call<ResponseBody> getPlayerPriceGraph(@Field("spid") String spid, @Field("n1strong") String n1strong);
}
