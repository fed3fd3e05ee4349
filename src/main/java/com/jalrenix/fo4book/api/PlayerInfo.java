/*
 * Holds one player's data as parsed from a server JSON record, plus squad and comment values the
 * app sets afterwards. The JSON constructor copies keys r0 to r66 into fields through readString
 * and readInt, which fall back to an empty string or 0. Many accessors are aliases that read or
 * write the same field under several names. Ratings such as pace, shooting and the total are
 * computed on every call from the attribute fields. Five of the six weighted ratings return a
 * stored field instead when value11 is "0".
 */
package com.jalrenix.fo4book.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization writes every non-transient field, so all the String and int fields travel
 * with a serialized copy, while jsonSource and teamColor come back null. JSONObject does not
 * implement Serializable, which is why those two fields must stay transient once they are set.
 */
public class PlayerInfo implements Serializable {

    /**
     * This field is filled from r0. getSpid, getSpId and setSpid read and write this same field,
     * so a change through any of those names shows in getNation.
     */
    String nation = "";
    /**
     * getName, getDisplayName and setName also use this field.
     */
    String playerName = "";
    String position = "";
    String team = "";
    /**
     * This field is filled from r4 and returned by getNationId as well as getLeague, so setLeague
     * also changes the nation id.
     */
    String league = "";
    String nationality = "";
    /**
     * Each valueN field is filled from key rN by the JSON constructor, matched by number, not by
     * its place in this list. Ints default to 0 and Strings to "", which is also what the
     * constructor stores when a key is missing.
     */
    int value6 = 0;
    int value7 =0;
    int value8 = 0;
    int value9 = 0;
    int value10 = 0;
    /**
     * Besides serving as the primary position, this field switches the rating getters. When it
     * equals "0" they use the stored value46 to value50, or, for defending, a different set of
     * weights.
     */
    String value11 = "";
    String value12 = "";
    String value13 = "";
    String value14 = "";
    int value15 = 0;
    int value16 = 0;
    int value17 = 0;
    int value18= 0;
    int value19= 0;
    int value20= 0;
    int value21= 0;
    int value22= 0;
    int value23= 0;
    int value24= 0;
    int value25= 0;
    int value26= 0;
    int value27= 0;
    int value28= 0;
    int value29= 0;
    int value30= 0;
    int value31= 0;
    int value32= 0;
    int value33= 0;
    int value34= 0;
    int value35= 0;
    int value36= 0;
    int value37= 0;
    int value38= 0;
    int value39= 0;
    int value40= 0;
    int value41= 0;
    int value42= 0;
    int value43= 0;
    int value44= 0;
    int value45= 0;
    int value46= 0;
    int value47= 0;
    int value48= 0;
    int value49= 0;
    int value50= 0;
    int value51= 0;
    int value52= 0;
    String value53= "";
    int value54 = 0;
    int value55 = 0;
    String value56 = "";
    int value57 = 0;
    int value58 = 0;
    String value59 = "";
    String value61 = "";
    String value62 = "";
    int value66 = 0;
    /**
     * rank, rankChange and tradeCount never come from the JSON, so they stay 0 until a setter is
     * called.
     */
    int rank = 0;
    int rankChange = 0;
    int tradeCount = 0;
    int extraA = 0;
    int extraB = 0;
    /**
     * extraC and extraD start at 2, not 0, and the JSON constructor leaves them alone.
     * getParticipation1 and getParticipation2 therefore report 2 until they are set.
     */
    int extraC = 2;
    int extraD = 2;

    /**
     * comment, replyComment and likeCount are set only through setters; both constructors leave
     * them empty and 0.
     */
    String comment = "";
    String replyComment = "";
    int likeCount = 0;

    /**
     * The JSON constructor does not keep obj here, so this stays null until setJsonSource is
     * called. It is not serialized, so a deserialized copy holds null here.
     */
    private transient JSONObject jsonSource = null;

    /**
     * Leaves every field at its declared default: strings are "", ints are 0 except extraC and
     * extraD at 2, and both JSON fields are null.
     */
    public PlayerInfo(){
    }

    /**
     * Reads each key on its own, so a missing or mistyped key only empties or zeroes its own
     * field. obj must not be null, because has() is called on it and only JSONException is caught.
     * Example: {"r16":90} gives value16 90 and getOvr 90, every other JSON-filled int 0 and every
     * string "".
     */
    public PlayerInfo (JSONObject obj){
        nation = readString(obj, "r0");
        playerName = readString(obj, "r1");
        position = readString(obj, "r2");
        team = readString(obj, "r3");
        league = readString(obj, "r4");
        nationality = readString(obj, "r5");
        value6 = readInt(obj, "r6");
        value7 = readInt(obj, "r7");
        value8 = readInt(obj, "r8");
        value9 = readInt(obj, "r9");
        value10 = readInt(obj, "r10");
        value11 = readString(obj, "r11");
        value12 = readString(obj, "r12");
        value13 = readString(obj, "r13");
        value14 = readString(obj, "r14");
        value15 = readInt(obj, "r15");
        value16 = readInt(obj, "r16");
        value17 = readInt(obj, "r17");
        value18 = readInt(obj, "r18");
        value19 = readInt(obj, "r19");
        value20 = readInt(obj, "r20");
        value21 = readInt(obj, "r21");
        value22 = readInt(obj, "r22");
        value23 = readInt(obj, "r23");
        value24 = readInt(obj, "r24");
        value25 = readInt(obj, "r25");
        value26 = readInt(obj, "r26");
        value27 = readInt(obj, "r27");
        value28 = readInt(obj, "r28");
        value29 = readInt(obj, "r29");
        value30 = readInt(obj, "r30");
        value31 = readInt(obj, "r31");
        value32 = readInt(obj, "r32");
        value33 = readInt(obj, "r33");
        value34 = readInt(obj, "r34");
        value35 = readInt(obj, "r35");
        value36 = readInt(obj, "r36");
        value37 = readInt(obj, "r37");
        value38 = readInt(obj, "r38");
        value39 = readInt(obj, "r39");
        value40 = readInt(obj, "r40");
        value41 = readInt(obj, "r41");
        value42= readInt(obj, "r42");
        value43 = readInt(obj, "r43");
        value44 = readInt(obj, "r44");
        value45 = readInt(obj, "r45");
        value46 = readInt(obj, "r46");
        value47 = readInt(obj, "r47");
        value48 = readInt(obj, "r48");
        value49 = readInt(obj, "r49");
        value50 = readInt(obj, "r50");
        value51 = readInt(obj, "r51");
        value52 = readInt(obj, "r52");
        value53 = readString(obj, "r53");
        value54 = readInt(obj, "r54");
        value55 = readInt(obj, "r55");
        value56= readString(obj, "r56");
        value57 = readInt(obj, "r57");
        value58 = readInt(obj, "r58");
        value59 = readString(obj, "r59");
        readInt(obj, "r60");
        value61 = readString(obj, "r61");
        value62 = readString(obj, "r62");
        value66 = readInt(obj, "r66");
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getValue23() {
        return value23;
    }

    public void setValue37(int value37) {
        this.value37 = value37;
    }

    public int getValue38() {
        return value38;
    }

    public int getValue16() {
        return value16;
    }

    public void setRankChange(int rankChange) {
        this.rankChange = rankChange;
    }

    public int getValue44() {
        return value44;
    }

    public int getValue9() {
        return value9;
    }

    public void setValue41(int value41) {
        this.value41 = value41;
    }

    public int getTradeCount() {
        return tradeCount;
    }

    /**
     * Returns "" both when the key is absent and when getString throws JSONException, so a caller
     * cannot tell a missing key from an unreadable one. It only reads obj and uses no instance
     * state.
     */
    public String readString(JSONObject obj, String key){
        String value = "";
        try{
            if(obj.has(key)) {
               value = obj.getString(key);
            }
        } catch(JSONException e){

        }
        return value;
    }

    /**
     * Keeps the caller's object itself, not a copy, so later edits to it are visible through
     * getJsonSource.
     */
    public void setJsonSource(JSONObject jsonSource) {
        this.jsonSource = jsonSource;
    }

    public int getValue28() {
        return value28;
    }

    /**
     * Follows the same pattern as readString with 0 as the fallback, so a stored 0 and a missing
     * or unreadable key look the same to callers.
     */
    public int readInt(JSONObject obj, String key){
        int value = 0;
        try{
            if(obj.has(key)) {
               value = obj.getInt(key);
            }
        } catch(JSONException e){

        }
        return value;
    }

    public void setValue26(int value26) {
        this.value26 = value26;
    }

    public int getValue21() {
        return value21;
    }

    public void setValue18(int value18) {
        this.value18 = value18;
    }

    public void setValue23(int value23) {
        this.value23 = value23;
    }

    public int getExtraA() {
        return extraA;
    }

    public void setValue43(int value43) {
        this.value43 = value43;
    }

    public int getExtraB() {
        return extraB;
    }

    public void setValue33(int value33) {
        this.value33 = value33;
    }

    public int getValue36() {
        return value36;
    }

    public void setValue34(int value34) {
        this.value34 = value34;
    }

    public int getValue6() {
        return value6;
    }

    public void setValue32(int value32) {
        this.value32 = value32;
    }

    public String getTeam() {
        return team;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getValue52() {
        return value52;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public String getValue53() {
        return value53;
    }

    public void setValue45(int value45) {
        this.value45 = value45;
    }

    public int getRank() {
        return rank;
    }

    public void setValue27(int value27) {
        this.value27 = value27;
    }

    public void setValue30(int value30) {
        this.value30 = value30;
    }

    public String getValue62() {
        return value62;
    }

    public void setValue31(int value31) {
        this.value31 = value31;
    }

    public int getValue51() {
        return value51;
    }

    public int getExtraC() {
        return extraC;
    }

    public void setValue19(int value19) {
        this.value19 = value19;
    }

    public int getExtraD() {
        return extraD;
    }

    public void setValue29(int value29) {
        this.value29 = value29;
    }

    public int getValue24() {
        return value24;
    }

    public void setValue46(int value46) {
        this.value46 = value46;
    }

    public int getValue66() {
        return value66;
    }

    public void setValue47(int value47) {
        this.value47 = value47;
    }

    public String getValue61() {
        return value61;
    }

    public void setValue48(int value48) {
        this.value48 = value48;
    }

    public String getValue11() {
        return value11;
    }

    public void setValue50(int value50) {
        this.value50 = value50;
    }

    public String getValue12() {
        return value12;
    }

    public void setValue49(int value49) {
        this.value49 = value49;
    }

    public String getValue13() {
        return value13;
    }

    public void setValue39(int value39) {
        this.value39 = value39;
    }

    public String getValue14() {
        return value14;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getValue22() {
        return value22;
    }

    public void setValue38(int value38) {
        this.value38 = value38;
    }

    public int getValue18() {
        return value18;
    }

    public int getValue35() {
        return value35;
    }

    public void setValue44(int value44) {
        this.value44 = value44;
    }

    public int getValue43() {
        return value43;
    }

    public int getValue58() {
        return value58;
    }

    public void setTradeCount(int tradeCount) {
        this.tradeCount = tradeCount;
    }

    public int getValue33() {
        return value33;
    }

    public String getLeague() {
        return league;
    }

    public void setValue28(int value28) {
        this.value28 = value28;
    }

    public int getValue34() {
        return value34;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setValue21(int value21) {
        this.value21 = value21;
    }

    public int getValue32() {
        return value32;
    }

    public int getValue25() {
        return value25;
    }

    public void setExtraA(int extraA) {
        this.extraA = extraA;
    }

    public String getNationality() {
        return nationality;
    }

    public int getValue20() {
        return value20;
    }

    public void setExtraB(int extraB) {
        this.extraB = extraB;
    }

    public int getValue10() {
        return value10;
    }

    public int getValue54() {
        return value54;
    }

    public void setValue36(int value36) {
        this.value36 = value36;
    }

    public String getComment() {
        return comment;
    }

    public int getValue40() {
        return value40;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public String getNation() {
        return nation;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getValue45() {
        return value45;
    }

    public int getValue17() {
        return value17;
    }

    public void setExtraC(int extraC) {
        this.extraC = extraC;
    }

    public int getValue27() {
        return value27;
    }

    public int getValue42() {
        return value42;
    }

    public void setExtraD(int extraD) {
        this.extraD = extraD;
    }

    public int getValue30() {
        return value30;
    }

    public int getValue37() {
        return value37;
    }

    public void setValue24(int value24) {
        this.value24 = value24;
    }

    public int getValue7() {
        return value7;
    }

    public int getRankChange() {
        return rankChange;
    }

    public void setValue61(String value61) {
        this.value61 = value61;
    }

    public int getValue31() {
        return value31;
    }

    public int getValue57() {
        return value57;
    }

    public int getValue41() {
        return value41;
    }

    public void setValue11(String value11) {
        this.value11 = value11;
    }

    // when value11 is "0" the stored value is used instead of the weighted sum
    public int getPace() {
        // The equals call on the literal means a null value11 takes the weighted branch instead of
        // throwing.
        if ("0".equals(value11)) {
            return value46;
        }
        // The weights 45 and 55 add to 100, so equal inputs come back unchanged. With value18 at
        // 80 and value17 at 90 the sum is 3600 + 4950 = 8550, and integer division gives 85,
        // dropping the .5.
        return (value18 * 45 + value17 * 55) / 100;
    }

    public void setValue12(String value12) {
        this.value12 = value12;
    }

    public int getValue19() {
        return value19;
    }

    public int getShooting() {
        if ("0".equals(value11)) {
            return value47;
        }
        // The weights 45, 5, 20, 5, 20 and 5 add to 100 over finishing, positioning, long shots,
        // penalties, shot power and volleys. With all six at 70 the sum is 7000 and the result is
        // 70.
        return (value19 * 45 + value22 * 5 + value21 * 20 + value24 * 5 + value20 * 20 + value23 * 5) / 100;
    }

    public int getValue15() {
        return value15;
    }

    public int getPassing() {
        if ("0".equals(value11)) {
            return value48;
        }
        // The weights add to 100, with short passing heaviest at 35. Short passing at 90 and the
        // other five at 70 give 3150 + 4550 = 7700, so the result is 77.
        return (value27 * 20 + value30 * 5 + value29 * 5 + value28 * 15 + value25 * 35 + value26 * 20) / 100;
    }

    public void setValue22(int value22) {
        this.value22 = value22;
    }

    public void setValue35(int value35) {
        this.value35 = value35;
    }

    public int getValue29() {
        return value29;
    }

    /**
     * Returns value49 when value11 is "0". Otherwise it weights dribbling 50, ball control 35,
     * agility 10 and balance 5, which add to 100.
     */
    public int getWeightedScoreD() {
        if ("0".equals(value11)) {
            return value49;
        }
        // Example: dribbling 81, ball control 79, agility 70 and balance 60 give 4050 + 2765 + 700
        // + 300 = 7815, so the result is 78.
        return (value33 * 10 + value34 * 5 + value32 * 35 + value31 * 50) / 100;
    }

    public void setValue58(int value58) {
        this.value58 = value58;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Unlike the other weighted ratings, this one never returns a stored field. Both branches
     * build two partial sums and divide once at the end. The "0" branch weights acceleration 40
     * and sprint speed 60; the other weights interceptions 20, heading accuracy 10, marking 30,
     * sliding tackle 10 and standing tackle 30.
     */
    public int getDefending() {
        int first;
        int second;
        if ("0".equals(value11)) {
            first = value18 * 40;
            second = value17 * 60;
        } else {
            first = value38 * 20 + value39 * 10 + value36 * 30 + value40 * 10;
            second = value37 * 30;
        }
        // Example: with value11 "0", acceleration 75 and sprint speed 80 give 3000 + 4800 = 7800,
        // so the result is 78.
        return (first + second) / 100;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public int getValue46() {
        return value46;
    }

    public int getPhysical() {
        if ("0".equals(value11)) {
            return value50;
        }
        // Otherwise it weights strength 50, stamina 25, aggression 20 and jumping 5. Strength 80,
        // stamina 70, aggression 60 and jumping 50 give 4000 + 1750 + 1200 + 250 = 7200, so the
        // result is 72.
        return (value43 * 20 + value44 * 5 + value42 * 25 + value41 * 50) / 100;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getValue47() {
        return value47;
    }

    public JSONObject getJsonSource() {
        return jsonSource;
    }

    public void setValue25(int value25) {
        this.value25 = value25;
    }

    public int getValue48() {
        return value48;
    }

    public int getValue55() {
        return value55;
    }

    public void setValue20(int value20) {
        this.value20 = value20;
    }

    public int getValue50() {
        return value50;
    }

    public String getValue56() {
        return value56;
    }

    public void setValue40(int value40) {
        this.value40 = value40;
    }

    public int getValue49() {
        return value49;
    }

    /**
     * Adds the 34 attribute fields value17 to value50 directly, whatever value11 is; 34 attributes
     * at 70 give 2380. Nothing is cached, so any attribute setter changes the total on the next
     * call.
     */
    public int getTotalStats() {
    	return value17 + value18 + value19 + value20 + value21 + value22 
    			+ value23 + value24 + value25 + value26 + value27 + value28 
    			+ value29 + value30 + value31 + value32 + value33 + value34 
    			+ value35 + value36 + value37 + value38 + value39 + value40 
    			+ value41 + value42 + value43 + value44 + value45 + value46 
    			+ value47 + value48 + value49 + value50;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public int getValue39() {
        return value39;
    }

    public String getValue59() {
        return value59;
    }

    public void setValue17(int value17) {
        this.value17 = value17;
    }

    public int getValue8() {
        return value8;
    }

    public int getValue26() {
        return value26;
    }

    public void setValue42(int value42) {
        this.value42 = value42;
    }

    /*
     * Named accessors. The JSON keys fill these fields:
     * r0 spid, r1 name, r2 main position id, r3 team name, r4 nation id, r5 nation name,
     * r6 height, r7 weight, r8 body type, r9 preferred foot (1 right, 2 left), r10 weak-foot rating,
     * r11..r14 first to fourth position ids, r15 salary, r16 OVR, r17..r50 the 34 attributes in
     * AppConstants.attributeKeys order (sprintspeed .. gkpositioning), r51 player type, r52 skill
     * moves, r53 full name, r54 team id (-1 none), r55/r57/r58 birth year/month/day, r56 season id,
     * r59 photo id, r61 player id, r62 traits ("[a][b]"), r66 live-performance change.
     * Squad slots (str, level, lx/ly, seq, codes, participation, second position) are set by callers.
     */
    int str = 0;
    int level = 0;
    int seq = 0;
    String codes = "";
    String positionId2 = "";
    String originalPosition = "";
    String bp = "";
    /**
     * Like jsonSource, this is transient. It is set only through setTeamColor, never by either
     * constructor, and is null again in a deserialized copy.
     */
    transient JSONObject teamColor = null;

    /**
     * Most accessors from here on are aliases: each group reads or writes one underlying field, so
     * a setter under any name changes what every other name in its group returns.
     */
    public String getSpid() { return nation; }
    public String getSpId() { return nation; }
    public void setSpid(String spid) { this.nation = spid; }
    public String getName() { return playerName; }
    public String getDisplayName() { return playerName; }
    public void setName(String name) { this.playerName = name; }
    public String getFullName() { return value53; }
    public String getPlayerId() { return value61; }
    public String getPid() { return value61; }
    /**
     * value61 is also the fallback id in getImageUrl, so setting it changes the image URL of any
     * player whose value59 is empty.
     */
    public void setPlayerId(String playerId) { this.value61 = playerId; }
    public String getSeason() { return value56; }
    public String getSeasonId() { return value56; }
    public String getSeasonCode() { return value56; }
    public void setSeason(String season) { this.value56 = season; }
    public void setSeasonId(String seasonId) { this.value56 = seasonId; }
    public String getPhoto() { return value59; }
    public String getPhotoId() { return value59; }
    public void setPhoto(String photo) { this.value59 = photo; }
    public void setImageId(String imageId) { this.value59 = imageId; }

    /** The player_url image of the photo id, or of the player id when no photo id is set. */
    public String getImageUrl() {
        // value59 is "" after the JSON constructor when r59 is absent, so those players fall back
        // to value61. The id is not checked further before the URL is built.
        String id = value59 == null || value59.isEmpty() ? value61 : value59;
        // Formats the player_url string resource with the chosen id through Context.getString, so
        // the URL pattern lives in resources, not in this class.
        return com.jalrenix.fo4book.App.getAppContext().getString(com.jalrenix.fo4book.R.string.player_url, id);
    }
    public String getPlayerImageUrl() { return getImageUrl(); }

    public String getTeamName() { return team; }
    public String getNationId() { return league; }
    public String getNationName() { return nationality; }
    public int getHeight() { return value6; }
    public int getWeight() { return value7; }
    /**
     * The body, foot and weak-foot values each have three or four getter names but no setter.
     * After construction they change only by direct field access from this package.
     */
    public int getBodyType() { return value8; }
    public int getBody() { return value8; }
    public int getBodyCode() { return value8; }
    public int getFootType() { return value9; }
    public int getFoot() { return value9; }
    public int getPreferredFoot() { return value9; }
    public int getOtherFootRating() { return value10; }
    public int getWeakFoot() { return value10; }
    public int getWeakFootLevel() { return value10; }
    public int getWeakFootRating() { return value10; }
    public String getPrimaryPosition() { return value11; }
    public String getSecondaryPosition() { return value12; }
    public String getTertiaryPosition() { return value13; }
    public String getQuaternaryPosition() { return value14; }
    public int getSalary() { return value15; }
    public void setSalary(int salary) { this.value15 = salary; }
    public int getOvr() { return value16; }
    public int getOverall() { return value16; }
    public int getPlayerType() { return value51; }
    public int getFame() { return value51; }
    public int getSkillMoves() { return value52; }
    public int getTeamId() { return value54; }
    public int getBirthYear() { return value55; }
    public int getBirthMonth() { return value57; }
    public int getBirthDay() { return value58; }
    public String getTraits() { return value62; }
    public int getPerfChange() { return value66; }

    /**
     * Letters A, B, C, E and F only forward to pace, shooting, passing, defending and physical; D
     * is the only one with its own weighting.
     */
    public int getWeightedScoreA() { return getPace(); }
    public int getWeightedScoreB() { return getShooting(); }
    public int getWeightedScoreC() { return getPassing(); }
    public int getWeightedScoreE() { return getDefending(); }
    public int getWeightedScoreF() { return getPhysical(); }

    /**
     * position, filled from r2, and positionId2 are separate fields. getPositionId,
     * getPositionCode, setPosition and setPositionId share the first. getPositionId2,
     * getBasePosition, setPosition2 and setPos1 share the second, which neither constructor fills.
     */
    public String getPositionId() { return position; }
    public String getPositionCode() { return position; }
    public void setPosition(String position) { this.position = position; }
    public void setPositionId(String positionId) { this.position = positionId; }
    public String getPositionId2() { return positionId2; }
    public String getBasePosition() { return positionId2; }
    public void setPosition2(String position2) { this.positionId2 = position2; }
    public void setPos1(String pos1) { this.positionId2 = pos1; }
    /**
     * Kept apart from both position fields and never filled by a constructor, so it stays "" until
     * setOriginalPosition is called.
     */
    public String getOriginalPosition() { return originalPosition; }
    public void setOriginalPosition(String originalPosition) { this.originalPosition = originalPosition; }

    /** The enhancement grade; the team-colour request sends it as buildUp. */
    public int getStr() { return str; }
    public int getBuildUp() { return str; }
    public void setStr(int str) { this.str = str; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /**
     * lx and ly are stored in extraA and extraB, so getExtraA and getLx return the same value, as
     * do getExtraB and getLy.
     */
    public int getLx() { return extraA; }
    public void setLx(int lx) { this.extraA = lx; }
    public int getLy() { return extraB; }
    public void setLy(int ly) { this.extraB = ly; }
    public int getParticipation1() { return extraC; }
    public void setParticipation1(int participation1) { this.extraC = participation1; }
    public int getParticipation2() { return extraD; }
    public void setParticipation2(int participation2) { this.extraD = participation2; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
    public String getCodes() { return codes; }
    public void setCodes(String codes) { this.codes = codes; }
    public String getBp() { return bp; }
    public void setBp(String bp) { this.bp = bp; }
    public JSONObject getTeamColor() { return teamColor; }
    public void setTeamColor(JSONObject teamColor) { this.teamColor = teamColor; }

    /* The 34 attributes, value17 .. value50. */
    public int getSprintSpeed() { return value17; }
    /**
     * Each attribute getter and setter works on valueN directly, and the setValueN setters above
     * write the same fields. So these setters also change the weighted ratings and getTotalStats
     * on their next call.
     */
    public void setSprintSpeed(int v) { this.value17 = v; }
    public int getAcceleration() { return value18; }
    public void setAcceleration(int v) { this.value18 = v; }
    public int getFinishing() { return value19; }
    public void setFinishing(int v) { this.value19 = v; }
    public int getShotPower() { return value20; }
    public void setShotPower(int v) { this.value20 = v; }
    public int getLongShots() { return value21; }
    public void setLongShots(int v) { this.value21 = v; }
    public int getPositioning() { return value22; }
    public void setPositioning(int v) { this.value22 = v; }
    public int getVolleys() { return value23; }
    public void setVolleys(int v) { this.value23 = v; }
    public int getPenalties() { return value24; }
    public void setPenalties(int v) { this.value24 = v; }
    public int getShortPassing() { return value25; }
    public void setShortPassing(int v) { this.value25 = v; }
    public int getVision() { return value26; }
    public void setVision(int v) { this.value26 = v; }
    public int getCrossing() { return value27; }
    public void setCrossing(int v) { this.value27 = v; }
    public int getLongPassing() { return value28; }
    public void setLongPassing(int v) { this.value28 = v; }
    public int getFreeKickAccuracy() { return value29; }
    public void setFreeKickAccuracy(int v) { this.value29 = v; }
    public int getCurve() { return value30; }
    public void setCurve(int v) { this.value30 = v; }
    public int getDribbling() { return value31; }
    public void setDribbling(int v) { this.value31 = v; }
    public int getBallControl() { return value32; }
    public void setBallControl(int v) { this.value32 = v; }
    public int getAgility() { return value33; }
    public void setAgility(int v) { this.value33 = v; }
    public int getBalance() { return value34; }
    public void setBalance(int v) { this.value34 = v; }
    public int getReactions() { return value35; }
    public void setReactions(int v) { this.value35 = v; }
    public int getMarking() { return value36; }
    public void setMarking(int v) { this.value36 = v; }
    public int getStandingTackle() { return value37; }
    public void setStandingTackle(int v) { this.value37 = v; }
    public int getInterceptions() { return value38; }
    public void setInterceptions(int v) { this.value38 = v; }
    public int getHeadingAccuracy() { return value39; }
    public void setHeadingAccuracy(int v) { this.value39 = v; }
    public int getSlidingTackle() { return value40; }
    public void setSlidingTackle(int v) { this.value40 = v; }
    public int getStrength() { return value41; }
    public void setStrength(int v) { this.value41 = v; }
    public int getStamina() { return value42; }
    public void setStamina(int v) { this.value42 = v; }
    public int getAggression() { return value43; }
    public void setAggression(int v) { this.value43 = v; }
    public int getJumping() { return value44; }
    public void setJumping(int v) { this.value44 = v; }
    public int getComposure() { return value45; }
    public void setComposure(int v) { this.value45 = v; }
    public int getGkDiving() { return value46; }
    public void setGkDiving(int v) { this.value46 = v; }
    public int getGkHandling() { return value47; }
    public void setGkHandling(int v) { this.value47 = v; }
    public int getGkKicking() { return value48; }
    public void setGkKicking(int v) { this.value48 = v; }
    public int getGkReflexes() { return value49; }
    public void setGkReflexes(int v) { this.value49 = v; }
    public int getGkPositioning() { return value50; }
    public void setGkPositioning(int v) { this.value50 = v; }
    /**
     * Returns value39, the same field as getHeadingAccuracy and getValue39, so there is no
     * separate heading value to set.
     */
    public int getHeading() { return value39; }
}
