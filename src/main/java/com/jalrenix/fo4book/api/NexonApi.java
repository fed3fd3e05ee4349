/*
 * Declares GET calls of two kinds: user and match lookups addressed by path and query values, and
 * fetches of JSON files under latest/ that take no parameters. Every call returns the raw response
 * body.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NexonApi {
    @GET("v1.0/users")
    Call<ResponseBody> getUsers(@Query("nickname") String nickname);

    /**
     * A null accessid makes Retrofit throw when the request is built, because path values cannot
     * be null.
     */
    @GET("v1.0/users/{accessid}/maxdivision")
    Call<ResponseBody> getMaxDivision(@Path("accessid") String accessid);

    /**
     * Paging values are sent as strings, and Retrofit drops any query parameter passed as null.
     */
    @GET("v1.0/users/{accessid}/matches")
    Call<ResponseBody> getUserMatches(@Path("accessid") String accessid, @Query("matchtype") String matchtype, @Query("offset") String offset, @Query("limit") String limit);

    @GET("v1.0/users/{accessid}/markets")
    Call<ResponseBody> getUserMarkets(@Path("accessid") String accessid, @Query("tradetype") String tradetype, @Query("offset") String offset, @Query("limit") String limit);

    @GET("v1.0/matches/{matchid}")
    Call<ResponseBody> getMatch(@Path("matchid") String matchid);


    /**
     * These paths are relative, so each resolves against whichever base URL the Retrofit instance
     * was built with.
     */
    @GET("latest/spid.json")
    Call<ResponseBody> getSpid();

    @GET("latest/division.json")
    Call<ResponseBody> getDivision();

    @GET("latest/division_volta.json")
    Call<ResponseBody> getDivisionVolta();

    @GET("latest/matchtype.json")
    Call<ResponseBody> getMatchType();
}
