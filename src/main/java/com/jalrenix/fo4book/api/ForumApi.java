/*
 * Declares the forum endpoints as form-encoded POSTs whose fields are named by position, from p0
 * up to p7. Each returns the raw response body. Argument order matters: the first parameter is
 * sent as p0, the second as p1, and so on, and Retrofit omits any field whose value is null.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ForumApi {
    /**
     * Sends four fields, p0 to p3, as do regForumLike and regForumComment.
     */
    @FormUrlEncoded
    @POST("forum/updateForumComment2.jsp")
    Call<ResponseBody> updateForumComment(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3);

    /**
     * Takes eight fields, p0 through p7, the same count as regForum.
     */
    @FormUrlEncoded
    @POST("forum/updateForum3.jsp")
    Call<ResponseBody> updateForum(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3, @Field("p4") String p4, @Field("p5") String p5, @Field("p6") String p6, @Field("p7") String p7);

    /**
     * Sends five fields, p0 to p4.
     */
    @FormUrlEncoded
    @POST("forum/regForumCommentReply.jsp")
    Call<ResponseBody> regForumCommentReply(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3, @Field("p4") String p4);

    @FormUrlEncoded
    @POST("forum/regForum5.jsp")
    Call<ResponseBody> regForum(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3, @Field("p4") String p4, @Field("p5") String p5, @Field("p6") String p6, @Field("p7") String p7);

    /**
     * The bookmark list and getForumList both take five fields, p0 to p4.
     */
    @FormUrlEncoded
    @POST("forum/getForumBookmarkList.jsp")
    Call<ResponseBody> getForumBookmarkList(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3, @Field("p4") String p4);

    /**
     * Detail, removeForum and getForumComments take just two fields each.
     */
    @FormUrlEncoded
    @POST("forum/getForumDetail3.jsp")
    Call<ResponseBody> getForumDetail(@Field("p0") String p0, @Field("p1") String p1);

    @FormUrlEncoded
    @POST("forum/getForumList6.jsp")
    Call<ResponseBody> getForumList(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3, @Field("p4") String p4);

    /**
     * Sends three fields, p0 to p2.
     */
    @FormUrlEncoded
    @POST("forum/removeForumCommentList2.jsp")
    Call<ResponseBody> removeForumCommentList(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2);

    @FormUrlEncoded
    @POST("forum/regForumLike3.jsp")
    Call<ResponseBody> regForumLike(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3);

    @FormUrlEncoded
    @POST("forum/removeForum2.jsp")
    Call<ResponseBody> removeForum(@Field("p0") String p0, @Field("p1") String p1);

    @FormUrlEncoded
    @POST("forum/getForumComments3.jsp")
    Call<ResponseBody> getForumComments(@Field("p0") String p0, @Field("p1") String p1);

    @FormUrlEncoded
    @POST("forum/regForumComment4.jsp")
    Call<ResponseBody> regForumComment(@Field("p0") String p0, @Field("p1") String p1, @Field("p2") String p2, @Field("p3") String p3);
}
