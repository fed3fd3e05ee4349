package com.jalrenix.fo4book.api;

import i.d0;

import l.b_2;
import l.y.f_2;
import l.y.s;
import l.y.t;

public interface NexonApi {
    @f_2("v1.0/users")
    b_2<d0> getUsers(@t("nickname") String nickname);

    @f_2("v1.0/users/{accessid}/maxdivision")
    b_2<d0> getMaxDivision(@s("accessid") String accessid);

    @f_2("v1.0/users/{accessid}/matches")
    b_2<d0> getUserMatches(@s("accessid") String accessid, @t("matchtype") String matchtype, @t("offset") String offset, @t("limit") String limit);

    @f_2("v1.0/users/{accessid}/markets")
    b_2<d0> getUserMarkets(@s("accessid") String accessid, @t("tradetype") String tradetype, @t("offset") String offset, @t("limit") String limit);

    @f_2("v1.0/matches/{matchid}")
    b_2<d0> getMatch(@s("matchid") String matchid);


    @f_2("latest/spid.json")
    b_2<d0> getSpid();

    @f_2("latest/division.json")
    b_2<d0> getDivision();

    @f_2("latest/division_volta.json")
    b_2<d0> getDivisionVolta();

    @f_2("latest/matchtype.json")
    b_2<d0> getMatchType();
}
