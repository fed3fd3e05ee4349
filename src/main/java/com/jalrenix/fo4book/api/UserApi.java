/*
 * Declares the form-posting requests for user accounts: registration and name lookups, profile
 * settings, device token, warnings, terms agreement and logout. Retrofit builds the
 * implementation, and each String argument goes out as a p-numbered form field. The caller gets
 * back a Call that has not run, and must parse and close its raw body.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {

    @FormUrlEncoded
    @POST("user/updateUserLevelColor2.jsp")
    Call<ResponseBody> updateUserLevelColor(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("user/getUsername2.jsp")
    Call<ResponseBody> getUsername(
            @Field("p0") String p0,
            @Field("p1") String p1);


    @FormUrlEncoded
    @POST("user/getGoogleUserName.jsp")
    Call<ResponseBody> getGoogleUserName(
            @Field("p0") String p0);


    @FormUrlEncoded
    @POST("user/updateUserMsg.jsp")
    Call<ResponseBody> updateUserMessage(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("user/updateUserIcon2.jsp")
    Call<ResponseBody> updateUserIcon(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);


    /**
     * The token string is posted as given, after form encoding. A null argument leaves the field
     * out of the request entirely.
     */
    @FormUrlEncoded
    @POST("user/updateDeviceToken.jsp")
    Call<ResponseBody> updateDeviceToken(
            @Field("p0") String p0,
            @Field("p1") String p1);

    @FormUrlEncoded
    @POST("user/regUsernameForGoogle.jsp")
    Call<ResponseBody> regUsernameForGoogle(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("user/regUsername4.jsp")
    Call<ResponseBody> regUsername(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("user/getUsernameChk.jsp")
    Call<ResponseBody> getUsernameCheck(
            @Field("p0") String p0);


    @FormUrlEncoded
    @POST("user/getUserInfo3.jsp")
    Call<ResponseBody> getUserInfo(
            @Field("p0") String p0,
            @Field("p1") String p1);

    @FormUrlEncoded
    @POST("user/getUserList.jsp")
    Call<ResponseBody> getUserList(
            @Field("p0") String p0);

    /**
     * This takes six fields, the most of any request here. As with every method, the server sees
     * only the names p0 to p5, not the order of the Java parameters.
     */
    @FormUrlEncoded
    @POST("user/regUserWarn4.jsp")
    Call<ResponseBody> regUserWarn(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4,
            @Field("p5") String p5);


    /**
     * This only builds a request like any other. Nothing here clears local state, so any sign-out
     * work on the device is up to the caller.
     */
    @FormUrlEncoded
    @POST("user/logout.jsp")
    Call<ResponseBody> logout(
            @Field("p0") String p0,
            @Field("p1") String p1);

    @FormUrlEncoded
    @POST("user/getUserMsg.jsp")
    Call<ResponseBody> getUserMessage(
            @Field("p0") String p0);

    /** Stores the user's agreement to the terms: p2 is "Y" or "N". */
    @FormUrlEncoded
    @POST("user/updateTermsAgree.jsp")
    Call<ResponseBody> saveTermsAgree(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);
}
