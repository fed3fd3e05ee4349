/*
 * Declares the form-posting requests the app makes for player data and for the comments, votes,
 * ratings, bookmarks and likes attached to it. Retrofit builds the implementation at runtime from
 * these annotations. Every method sends its String arguments as form fields named p0, p1 and so
 * on, under a path relative to the base URL the Retrofit instance was built with. A method only
 * returns a Call, so nothing goes over the network until the caller runs execute or enqueue. The
 * ResponseBody that comes back is raw, unparsed text that the caller must read and close.
 */
package com.jalrenix.fo4book.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PlayerApi {

    @FormUrlEncoded
    @POST("player/getPlayerPriceList.jsp")
    Call<ResponseBody> getPlayerPriceList(
            @Field("p0") String p0);

    /**
     * A Call object can be run only once, as with every method here, so a retry of the same
     * request needs clone first.
     */
    @FormUrlEncoded
    @POST("player/updatePlayerPrice.jsp")
    Call<ResponseBody> updatePlayerPrice(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("player/getLeagueList.jsp")
    Call<ResponseBody> getLeagueList(
            @Field("p0") String p0);

    /**
     * These are seven positional Strings with no type checks. Swapping two arguments at a call
     * site still compiles and sends the wrong values under p0 to p6 without any error.
     */
    @FormUrlEncoded
    @POST("player/removePlayerVote2.jsp")
    Call<ResponseBody> removePlayerVote(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4,
            @Field("p5") String p5,
            @Field("p6") String p6);

    @FormUrlEncoded
    @POST("player/updatePlayerComment2.jsp")
    Call<ResponseBody> updatePlayerComment(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3);

    @FormUrlEncoded
    @POST("player/regPlayerCommentReply.jsp")
    Call<ResponseBody> regPlayerCommentReply(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4);

    @FormUrlEncoded
    @POST("player/getPlayerVoteList3.jsp")
    Call<ResponseBody> getPlayerVoteList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);


    @FormUrlEncoded
    @POST("player/getPlayerInfo9.jsp")
    Call<ResponseBody> getPlayerInfo(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("player/getPlayerInfoList.jsp")
    Call<ResponseBody> getPlayerInfoList(
            @Field("p0") String p0);

    /**
     * The Real comment requests (list, register, reply, update, remove) post to their own paths,
     * apart from the plain comment requests of the same shapes, so one set cannot stand in for the
     * other.
     */
    @FormUrlEncoded
    @POST("player/getPlayerRealCommentList2.jsp")
    Call<ResponseBody> getPlayerRealCommentList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3 ,
            @Field("p4") String p4,
            @Field("p5") String p5);

    @FormUrlEncoded
    @POST("player/getPlayerVoteUserLIst.jsp")
    Call<ResponseBody> getPlayerVoteUserList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4);


    @FormUrlEncoded
    @POST("player/getPlayerTeamColorInfo.jsp")
    Call<ResponseBody> getPlayerTeamColorInfo(
            @Field("p0") String p0,
            @Field("p1") String p1);


    @FormUrlEncoded
    @POST("player/getTeamList.jsp")
    Call<ResponseBody> getTeamList(
            @Field("p0") String p0);


    /**
     * Comment text goes through as a plain String. Retrofit form-encodes it, so callers should not
     * encode it again, or the server receives the percent signs.
     */
    @FormUrlEncoded
    @POST("player/regPlayerComment3.jsp")
    Call<ResponseBody> regPlayerComment(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3);

    /**
     * Posts 45 fields whose names skip ranges: p0 to p8, p18 to p20, p24 to p29, p33 to p37 and
     * p44 to p65. No p9 to p17, p21 to p23, p30 to p32 or p38 to p43 ever goes out from this
     * method. Callers must pass all 45 arguments in declaration order, and a null drops that field
     * from the body.
     */
    @FormUrlEncoded
    @POST("player/getPlayerList9.jsp")
    Call<ResponseBody> getPlayerList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4,
            @Field("p5") String p5,
            @Field("p6") String p6,
            @Field("p7") String p7,
            @Field("p8") String p8,
            @Field("p18") String p18,
            @Field("p19") String p19,
            @Field("p20") String p20,
            @Field("p24") String p24,
            @Field("p25") String p25,
            @Field("p26") String p26,
            @Field("p27") String p27,
            @Field("p28") String p28,
            @Field("p29") String p29,
            @Field("p33") String p33,
            @Field("p34") String p34,
            @Field("p35") String p35,
            @Field("p36") String p36,
            @Field("p37") String p37,
            @Field("p44") String p44,
            @Field("p45") String p45,
            @Field("p46") String p46,
            @Field("p47") String p47,
            @Field("p48") String p48,
            @Field("p49") String p49,
            @Field("p50") String p50,
            @Field("p51") String p51,
            @Field("p52") String p52,
            @Field("p53") String p53,
            @Field("p54") String p54,
            @Field("p55") String p55,
            @Field("p56") String p56,
            @Field("p57") String p57,
            @Field("p58") String p58,
            @Field("p59") String p59,
            @Field("p60") String p60,
            @Field("p61") String p61,
            @Field("p62") String p62,
            @Field("p63") String p63,
            @Field("p64") String p64,
            @Field("p65") String p65);

    @FormUrlEncoded
    @POST("player/getAllPlayerCommentList2.jsp")
    Call<ResponseBody> getAllPlayerCommentList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3);


    @FormUrlEncoded
    @POST("player/getSeachData3.jsp")
    Call<ResponseBody> getSearchData(
            @Field("p0") String p0);



    @FormUrlEncoded
    @POST("player/updatePlayerRealComment.jsp")
    Call<ResponseBody> updatePlayerRealComment(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3);

    @FormUrlEncoded
    @POST("player/regPlayerRealCommentReply.jsp")
    Call<ResponseBody> regPlayerRealCommentReply(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4);



    @FormUrlEncoded
    @POST("player/getCardMakerData.jsp")
    Call<ResponseBody> getCardMakerData(
            @Field("p0") String p0);

    @FormUrlEncoded
    @POST("player/regPlayerRating2.jsp")
    Call<ResponseBody> regPlayerRating(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);


    @FormUrlEncoded
    @POST("player/getPlayerClassList.jsp")
    Call<ResponseBody> getPlayerClassList(
            @Field("p0") String p0);

    @FormUrlEncoded
    @POST("player/regPlayerRealComment.jsp")
    Call<ResponseBody> regPlayerRealComment(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3);

    @FormUrlEncoded
    @POST("player/getBookmarkList2.jsp")
    Call<ResponseBody> getBookmarkList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);


    @FormUrlEncoded
    @POST("player/removePlayerComment2.jsp")
    Call<ResponseBody> removePlayerComment(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);



    /**
     * This takes six fields, while getAllPlayerCommentList takes four. Both return the same raw
     * Call type, so the parsing code, not the compiler, has to tell their results apart.
     */
    @FormUrlEncoded
    @POST("player/getPlayerCommentList5.jsp")
    Call<ResponseBody> getPlayerCommentList(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4,
            @Field("p5") String p5);

    @FormUrlEncoded
    @POST("player/getNationList.jsp")
    Call<ResponseBody> getNationList(
                                      @Field("p0") String p0);

    @FormUrlEncoded
    @POST("player/removePlayerRealComment.jsp")
    Call<ResponseBody> removePlayerRealComment(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2);

    @FormUrlEncoded
    @POST("player/regPlayerVote3.jsp")
    Call<ResponseBody> regPlayerVote(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3,
            @Field("p4") String p4,
            @Field("p5") String p5,
            @Field("p6") String p6);

    /**
     * Whether the like was accepted must be read from the returned body. A Call fails on its own
     * only for network or I/O errors; a non-2xx status still arrives as a Response.
     */
    @FormUrlEncoded
    @POST("player/regCommentLike.jsp")
    Call<ResponseBody> regCommentLike(
            @Field("p0") String p0,
            @Field("p1") String p1,
            @Field("p2") String p2,
            @Field("p3") String p3);
}
