/*
 * Holds fixed lookup tables: localized attribute labels, position abbreviations paired with
 * numeric codes, attribute keys, and several fixed identifier strings.
 */
package com.jalrenix.fo4book.util;

import android.content.Context;

import com.jalrenix.fo4book.R;

public class AppConstants {
    /**
     * Builds 38 labels fresh on each call from the given context's resources, so they follow its
     * current configuration. The first label comes from R.string.nothing, followed by 35 pinfo
     * strings and two search strings.
     */
    public static String[] getAttributeNames(Context context) {
        return new String[] {context.getString(R.string.nothing),
                context.getString(R.string.pinfo08),
                context.getString(R.string.pinfo07),
                context.getString(R.string.pinfo19),
                context.getString(R.string.pinfo21),
                context.getString(R.string.pinfo23),
                context.getString(R.string.pinfo29),
                context.getString(R.string.pinfo24),
                context.getString(R.string.pinfo27),
                context.getString(R.string.pinfo18),
                context.getString(R.string.pinfo30),
                context.getString(R.string.pinfo17),
                context.getString(R.string.pinfo20),
                context.getString(R.string.pinfo26),
                context.getString(R.string.pinfo25),
                context.getString(R.string.pinfo13),
                context.getString(R.string.pinfo14),
                context.getString(R.string.pinfo10),
                context.getString(R.string.pinfo11),
                context.getString(R.string.pinfo31),
                context.getString(R.string.pinfo15),
                context.getString(R.string.pinfo16),
                context.getString(R.string.pinfo28),
                context.getString(R.string.pinfo22),
                context.getString(R.string.pinfo12),
                context.getString(R.string.pinfo05),
                context.getString(R.string.pinfo06),
                context.getString(R.string.pinfo32),
                context.getString(R.string.pinfo09),
                context.getString(R.string.pinfo02),
                context.getString(R.string.pinfo34),
                context.getString(R.string.pinfo35),
                context.getString(R.string.pinfo33),
                context.getString(R.string.pinfo37),
                context.getString(R.string.pinfo36),
                context.getString(R.string.pinfo59),
                context.getString(R.string.search16),
                context.getString(R.string.search17)
        };

    }

    /**
     * This array is parallel to positionCodes by index, with 17 entries each. For example, index 0
     * pairs "-" with -1, index 5 pairs "CB" with 5, and index 15 pairs "ST" with 25, so both
     * arrays must be edited together.
     */
    public static String[] positionNames = new String[] {
            "-",
            "GK",
            "SW",
            "RWB",
            "RB",
            "CB",
            "LB",
            "LWB",
            "CDM",
            "RM",
            "CM",
            "LM",
            "CAM",
            "CF",
            "RW",
            "ST",
            "LW"
    };

    /**
     * The codes ascend but skip values, so a code is not an index; find it through its position in
     * this array.
     */
    public static int[] positionCodes = new int[] {
            -1, 0, 1, 2, 3, 5, 7, 8, 10, 12, 14, 16, 18, 21, 23, 25, 27
    };

    /**
     * There are 38 keys. AppPreferences uses index 1 ("sprintspeed") as the default first detail
     * stat and index 0 ("overallrating") as the second, so reordering the keys changes those
     * defaults.
     */
    public static String[] attributeKeys = new String[] {
            "overallrating","sprintspeed","acceleration","finishing","shotpower","longshots",
            "positioning","volleys","penalties","shortpassing","vision","crossing","longpassing",
            "freekickaccuracy","curve","dribbling","ballcontrol","agility","balance","reactions","marking",
            "standingtackle", "interceptions", "headingaccuracy","slidingtackle","strength","stamina","aggression",
            "jumping","composure","gkdiving","gkhandling","gkkicking", "gkreflexes","gkpositioning","salary",
            "height","weight"
    };

    public static String fbAdId1 = "YOUR_FB_PLACEMENT_ID_1";
    public static String fbAdId2 = "YOUR_FB_PLACEMENT_ID_2";
    public static String fbAdId3 = "YOUR_FB_PLACEMENT_ID_3";
    public static String fbAdId4 = "YOUR_FB_PLACEMENT_ID_4";

    public static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * Returns a constant header value in the "Client-ID" form; nothing is read at runtime.
     */
    public static String getImgurAuthHeader() {
        return "Client-ID YOUR_IMGUR_CLIENT_ID";
    }
}
