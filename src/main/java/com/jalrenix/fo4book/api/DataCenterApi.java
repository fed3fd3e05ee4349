package com.jalrenix.fo4book.api;

import i.d0;

import l.b_2;
import l.y.c_2;
import l.y.e_2;
import l.y.f_2;
import l.y.o;
import l.y.t;

public interface DataCenterApi {
    @e_2
    @o("DataCenter/SquadSetTeamColorInfo")
    b_2<d0> setSquadTeamColorInfo(@c_2("strJson") String strJson);

    @f_2("DataCenter/PlayerInfo")
    b_2<d0> getPlayerInfo(@t("spid") String spid, @t("n1Strong") String n1Strong);

    @e_2
    @o("datacenter/PlayerPriceGraph")
    b_2<d0> getPlayerPriceGraph(@c_2("spid") String spid, @c_2("n1strong") String n1strong);
}
