package com.jalrenix.fo4book.api;

import i.d0;

import l.b_2;
import l.y.c_2;
import l.y.e_2;
import l.y.o;

public interface ManagerApi {
    @e_2
    @o("manager/getManagerList.jsp")
    b_2<d0> getManagerList(@c_2("p0") String p0, @c_2("p1") String p1, @c_2("p2") String p2);
}
