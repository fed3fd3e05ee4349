package com.jalrenix.fo4book.api;

import i.d0;

import l.b_2;
import l.y.c_2;
import l.y.e_2;
import l.y.o;

public interface ForumApi {
    @e_2
    @o("forum/updateForumComment2.jsp")
    b_2<d0> updateForumComment(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3);

    @e_2
    @o("forum/updateForum3.jsp")
    b_2<d0> updateForum(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3, @c_2("p4") String p4, @c_2("p5") String p5, @c_2("p6") String p6, @c_2("p7") String p7);

    @e_2
    @o("forum/regForumCommentReply.jsp")
    b_2<d0> regForumCommentReply(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3, @c_2("p4") String p4);

    @e_2
    @o("forum/regForum5.jsp")
    b_2<d0> regForum(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3, @c_2("p4") String p4, @c_2("p5") String p5, @c_2("p6") String p6, @c_2("p7") String p7);

    @e_2
    @o("forum/getForumBookmarkList.jsp")
    b_2<d0> getForumBookmarkList(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3, @c_2("p4") String p4);

    @e_2
    @o("forum/getForumDetail3.jsp")
    b_2<d0> getForumDetail(@c_2("p0") String p0, @c_2("p1") String p1);

    @e_2
    @o("forum/getForumList6.jsp")
    b_2<d0> getForumList(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3, @c_2("p4") String p4);

    @e_2
    @o("forum/removeForumCommentList2.jsp")
    b_2<d0> removeForumCommentList(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2);

    @e_2
    @o("forum/regForumLike3.jsp")
    b_2<d0> regForumLike(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3);

    @e_2
    @o("forum/removeForum2.jsp")
    b_2<d0> removeForum(@c_2("p0") String p0, @c_2("p1") String p1);

    @e_2
    @o("forum/getForumComments3.jsp")
    b_2<d0> getForumComments(@c_2("p0") String p0, @c_2("p1") String p1);

    @e_2
    @o("forum/regForumComment4.jsp")
    b_2<d0> regForumComment(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2, @c_2("p3") String p3);
}
