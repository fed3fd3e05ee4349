package com.jalrenix.fo4book.api;

import i.d0;

import l.b_2;
import l.y.c_2;
import l.y.e_2;
import l.y.o;

public interface MainApi {
    @e_2
    @o("main/getCodeList.jsp")
    b_2<d0> getCodeList(@c_2("p0") String p0);

    @e_2
    @o("main/checkByDay.jsp")
    b_2<d0> checkByDay(@c_2("p0") String p0, @c_2("p1") String p1);

    @e_2
    @o("main/getMainData5.jsp")
    b_2<d0> getMainData(@c_2("p0") String p0, @c_2("p1") String p1);
}
