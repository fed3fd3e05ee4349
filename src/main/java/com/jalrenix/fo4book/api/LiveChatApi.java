package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Live match chat calls on the app's server. p0 is the encrypted fixture id ("" for the lists).
 */
public interface LiveChatApi {

    /** Open chats: "l0" rows r0 fixture, r1 date, r2 time, r3 league, r4 league logo, r5/r6 home name and logo, r7/r8 away name and logo. */
    @FormUrlEncoded
    @POST("livechat/getLiveChatList.jsp")
    Call<ResponseBody> getChatList(
            @Field("p0") String p0);

    /** Past chats: the same rows with r9 city and r10 stadium. */
    @FormUrlEncoded
    @POST("livechat/getLiveChatHisList.jsp")
    Call<ResponseBody> getChatHistoryList(
            @Field("p0") String p0);

    /** A past chat's messages, "l0" rows r0 user id, r1 name, r2 time (ms), r3 text, r4 flag, r5 online, r6 key; p1 "N" leaves out join notices. */
    @FormUrlEncoded
    @POST("livechat/getLiveChatHisMsg.jsp")
    Call<ResponseBody> getChatHistoryMessages(
            @Field("p0") String p0,
            @Field("p1") String p1);

    /** One match: "r0" the match, "l0" the lineups, "n0" the caller's name, "n1" the notice; p1 is the caller's user id. */
    @FormUrlEncoded
    @POST("livechat/getLiveChat.jsp")
    Call<ResponseBody> getLiveChat(
            @Field("p0") String p0,
            @Field("p1") String p1);
}
