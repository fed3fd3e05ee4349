/*
 * Answers the stub server's calls from a JSON data file and from in-memory state that earlier
 * calls change. The constructor loads the cards, users and seeded forum posts; app() routes each
 * app endpoint by name to a handler; openApi() serves the game's open API paths; dataCenter()
 * returns HTML pages; and upload() and uploaded() keep posted images by path. Comments, posts,
 * votes, ratings, reports, uploaded images and newly registered users live only in these fields,
 * and each new comment, post or upload takes the next number from nextId. Match lists, trade lists
 * and lineups are built by fixed arithmetic from a seed and are not recorded, so the same request
 * gets the same answer each time.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub server's answers: each call is answered from the request, the data file and what
 * earlier calls wrote. Keys follow what the app reads (rN, cN, gN, lN, sN and the open API's
 * names).
 */
class Handlers {
    static final String[] ATTRS = {"sprintspeed", "acceleration", "finishing", "shotpower", "longshots", "positioning",
            "volleys", "penalties", "shortpassing", "vision", "crossing", "longpassing", "freekickaccuracy", "curve",
            "dribbling", "ballcontrol", "agility", "balance", "reactions", "marking", "standingtackle", "interceptions",
            "headingaccuracy", "slidingtackle", "strength", "stamina", "aggression", "jumping", "composure", "gkdiving",
            "gkhandling", "gkkicking", "gkreflexes", "gkpositioning"};
    static final String[] POSITION_NAMES = {"GK", "SW", "RWB", "RB", "RCB", "CB", "LCB", "LB", "LWB", "RDM", "CDM", "LDM",
            "RM", "RCM", "CM", "LCM", "LM", "RAM", "CAM", "LAM", "RF", "CF", "LF", "RW", "RS", "ST", "LS", "LW"};
    /** Words the server refuses in posts and comments, on top of the app's own check. */
    static final String[] REFUSED = {"광고문의", "도박"};
    /** Reports from this many users blind a comment or post (the stand-in's own rule). */
    static final int BLIND_REPORTS = 2;

    final StubServer server;
    final JSONObject d;
    final List<JSONObject> players = new ArrayList<>();
    /** Each player's cards (one per season), by player id, in the order of the data file. */
    final Map<String, List<JSONObject>> cardsByPlayer = new LinkedHashMap<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final List<JSONObject> comments = new ArrayList<>();
    final List<JSONObject> posts = new ArrayList<>();
    final List<JSONObject> votes = new ArrayList<>();
    final Map<String, Integer> ratings = new HashMap<>();
    final Map<String, String> reports = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    int nextId = 1000;

    Handlers(StubServer server) throws JSONException {
        this.server = server;
        this.d = server.data;
        for (int i = 0; i < d.getJSONArray("players").length(); i++) {
            JSONObject card = d.getJSONArray("players").getJSONObject(i);
            players.add(card);
            cardsByPlayer.computeIfAbsent(card.getString("pid"), k -> new ArrayList<>()).add(card);
        }
        for (int i = 0; i < d.getJSONArray("users").length(); i++) {
            JSONObject u = d.getJSONArray("users").getJSONObject(i);
            users.put(u.getString("id"), u);
        }
        JSONArray seeds = d.getJSONArray("forum");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject s = seeds.getJSONObject(i);
            posts.add(newPost(s.getString("id"), s.getString("user"), s.getString("title"), s.getString("html"), s.getString("flag")));
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                j.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static JSONArray list(JSONArray seed, JSONObject placeholder) {
        JSONArray a = new JSONArray();
        if (placeholder != null) {
            a.put(placeholder);
        }
        for (int i = 0; i < seed.length(); i++) {
            a.put(seed.opt(i));
        }
        return a;
    }

    JSONArray idNames(String key, String filterKey, String filterValue, boolean placeholder) throws JSONException {
        JSONArray a = new JSONArray();
        if (placeholder) {
            a.put(o("r0", "", "r1", "-"));
        }
        JSONArray src = d.getJSONArray(key);
        for (int i = 0; i < src.length(); i++) {
            JSONObject e = src.getJSONObject(i);
            if (filterKey == null || e.getString(filterKey).equals(filterValue)) {
                a.put(o("r0", e.getString("id"), "r1", e.getString("name")));
            }
        }
        return a;
    }

    JSONObject player(String spid) {
        for (JSONObject p : players) {
            if (p.optString("spid").equals(spid)) {
                return p;
            }
        }
        return null;
    }

    String leagueName(String id) throws JSONException {
        JSONArray a = d.getJSONArray("leagues");
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("id").equals(id)) {
                return a.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    static int attr(JSONObject p, String key) throws JSONException {
        if ("overallrating".equals(key)) {
            return p.getInt("ovr");
        }
        int i = Arrays.asList(ATTRS).indexOf(key);
        if (i >= 0) {
            return p.getJSONArray("attrs").getInt(i);
        }
        switch (key) {
            case "salary": return p.getInt("salary");
            case "height": return p.getInt("height");
            case "weight": return p.getInt("weight");
            case "age": return age(p);
            case "bp": return (int) Math.min(Integer.MAX_VALUE, p.getLong("bp"));
            case "rating": return (int) (p.getDouble("rating") * 10);
            case "preferredposition1": return p.getInt("pos");
            default: return p.getInt("ovr");
        }
    }

    static int age(JSONObject p) throws JSONException {
        // Age is a fixed year minus the birth year, so it does not move with the clock and ignores
        // the birth month and day.
        return 2026 - p.getJSONArray("birth").getInt(0);
    }

    /** The PlayerInfo record: r0..r62 and r66, as PlayerInfo reads them. */
    JSONObject info(JSONObject p) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("r0", p.getString("spid"));
        j.put("r1", p.getString("name"));
        j.put("r2", String.valueOf(p.getInt("pos")));
        j.put("r3", p.getString("teamName"));
        j.put("r4", String.valueOf(p.getInt("nationId")));
        j.put("r5", p.getString("nationName"));
        j.put("r6", p.getInt("height"));
        j.put("r7", p.getInt("weight"));
        j.put("r8", p.getInt("body"));
        j.put("r9", p.getInt("foot"));
        j.put("r10", p.getInt("weakFoot"));
        JSONArray pos = p.getJSONArray("positions");
        for (int i = 0; i < 4; i++) {
            j.put("r" + (11 + i), i < pos.length() ? String.valueOf(pos.getInt(i)) : "");
        }
        j.put("r15", p.getInt("salary"));
        j.put("r16", p.getInt("ovr"));
        for (int i = 0; i < 34; i++) {
            j.put("r" + (17 + i), p.getJSONArray("attrs").getInt(i));
        }
        j.put("r51", p.getInt("fame"));
        j.put("r52", p.getInt("skillMoves"));
        j.put("r53", p.getString("fullName"));
        j.put("r54", p.getInt("teamId"));
        j.put("r55", p.getJSONArray("birth").getInt(0));
        j.put("r56", p.getString("season"));
        j.put("r57", p.getJSONArray("birth").getInt(1));
        j.put("r58", p.getJSONArray("birth").getInt(2));
        j.put("r59", p.getString("pid"));
        j.put("r61", p.getString("pid"));
        j.put("r62", p.getString("traits"));
        j.put("r66", p.getInt("perf"));
        return j;
    }

    /** One row of the search list (and, with r14 as the team name, of the bookmark list). */
    JSONObject row(JSONObject p, String stat1, String stat2, boolean teamName) throws JSONException {
        JSONObject j = new JSONObject();
        JSONArray pos = p.getJSONArray("positions");
        j.put("r0", p.getString("spid"));
        j.put("r1", p.getString("pid"));
        j.put("r2", p.getString("name"));
        j.put("r3", p.getString("season"));
        j.put("r4", age(p));
        j.put("r5", p.getInt("fame"));
        j.put("r6", p.getInt("height"));
        j.put("r7", p.getInt("weight"));
        j.put("r8", p.getInt("body"));
        j.put("r9", String.valueOf(pos.getInt(0)));
        j.put("r10", String.valueOf(p.getInt("ovr")));
        j.put("r11", p.getString("pid"));
        j.put("r12", p.getInt("foot"));
        j.put("r13", p.getInt("weakFoot"));
        j.put("r14", teamName ? p.getString("teamName") : String.valueOf(p.getInt("teamId")));
        j.put("r15", p.getInt("perf"));
        j.put("r16", String.valueOf(p.getLong("bp")));
        j.put("r17", String.valueOf(p.getLong("bp") / 50));
        j.put("r18", String.valueOf(p.getDouble("rating")));
        j.put("r19", String.valueOf(attr(p, stat1)));
        j.put("r20", String.valueOf(attr(p, stat2)));
        for (int i = 1; i < Math.min(3, pos.length()); i++) {
            j.put("r" + (20 + i), String.valueOf(pos.getInt(i)));
            j.put("r" + (22 + i), String.valueOf(p.getInt("ovr") - i));
        }
        return j;
    }

    JSONObject user(String id) {
        return users.get(id);
    }

    /** The status code a write by this user gets: B suspended, BL blocked, W refused word, else S. */
    String writeStatus(String userId, String text) {
        JSONObject u = user(userId);
        if (u == null) {
            return "F";
        }
        if ("B".equals(u.optString("status"))) {
            return "B";
        }
        if ("BL".equals(u.optString("status"))) {
            return "BL";
        }
        for (String w : REFUSED) {
            if (text != null && text.contains(w)) {
                return "W";
            }
        }
        return "S";
    }

    Object app(String name, Map<String, String> p) throws Exception {
        switch (name) {
            // ---- lists and codes ----
            case "player/getLeagueList": return o("r0", idNames("leagues", null, null, true));
            case "player/getTeamList": return o("r0", idNames("teams", "league", str(p, "p0"), true));
            case "player/getNationList": return o("r0", idNames("nations", "continent", str(p, "p0"), true));
            case "player/getPlayerClassList": return otherSeasons(str(p, "p0"));
            case "player/getSeachData3": return searchOptions();
            case "player/getCardMakerData": return cardMakerData();
            case "main/getCodeList": return o("r0", d.getJSONObject("codes").optJSONArray(str(p, "p0")) == null ? new JSONArray() : d.getJSONObject("codes").getJSONArray(str(p, "p0")));
            case "main/checkByDay": return checkByDay(str(p, "p0"));
            // The main page data is an empty list whatever the request holds.
            case "main/getMainData5": return o("r0", new JSONArray());
            // ---- players ----
            case "player/getPlayerInfoList": return playerInfoList(str(p, "p0"));
            case "player/getPlayerInfo9": return playerPage(str(p, "p0"), str(p, "p1"));
            case "player/getPlayerList9": return search(p);
            case "player/getBookmarkList2": return bookmarks(p);
            case "player/getPlayerPriceList": return priceList(str(p, "p0"));
            // Answers S and stores nothing, so later price lists still give the data file's bp
            // times the grade.
            case "player/updatePlayerPrice": return o("r0", "S");
            case "player/regPlayerRating2": return rate(p);
            case "player/getPlayerTeamColorInfo": return teamColorClubs(str(p, "p0"));
            // ---- votes ----
            case "player/getPlayerVoteList3": return voteList(p);
            case "player/regPlayerVote3": return vote(p);
            case "player/getPlayerVoteUserLIst": return voteUsers(p);
            case "player/removePlayerVote2": return unvote(p);
            // ---- comments ----
            case "player/getPlayerCommentList5": return commentList("card:" + str(p, "p0"), p);
            case "player/getPlayerRealCommentList2": return commentList("real:" + str(p, "p0"), p);
            case "player/regPlayerComment3": return addComment("card:" + str(p, "p1"), str(p, "p0"), str(p, "p2"), 0);
            case "player/regPlayerCommentReply": return addComment("card:" + str(p, "p1"), str(p, "p0"), str(p, "p2"), num(str(p, "p4"), 0));
            case "player/regPlayerRealComment": return addComment("real:" + str(p, "p1"), str(p, "p0"), str(p, "p2"), 0);
            case "player/regPlayerRealCommentReply": return addComment("real:" + str(p, "p1"), str(p, "p0"), str(p, "p2"), num(str(p, "p4"), 0));
            case "player/updatePlayerComment2":
            case "player/updatePlayerRealComment": return editComment(str(p, "p0"), str(p, "p2"), str(p, "p3"));
            case "player/removePlayerComment2":
            case "player/removePlayerRealComment": return removeComment(str(p, "p0"), str(p, "p2"));
            case "player/getAllPlayerCommentList2": return allComments(p);
            case "player/regCommentLike": return like(str(p, "p0"), str(p, "p1"));
            // ---- users ----
            case "user/getUsername2": return login(str(p, "p0"));
            case "user/getUsernameChk": return o("r0", nicknameTaken(str(p, "p0")) ? "D" : "A");
            case "user/regUsername4": return register(str(p, "p0"), str(p, "p1"));
            case "user/updateTermsAgree": return terms(str(p, "p0"), str(p, "p2"));
            // Both answer S and keep nothing; the device token sent to updateDeviceToken is not
            // stored anywhere.
            case "user/logout":
            case "user/updateDeviceToken": return o("r0", "S");
            case "user/getUserInfo3": return userInfo(str(p, "p0"));
            case "user/getUserList": return userList(str(p, "p0"));
            case "user/regUserWarn4": return report(str(p, "p0") + "/" + str(p, "p1"), str(p, "p2"));
            // ---- forum ----
            case "forum/getForumList6": return forumList(p, null);
            case "forum/getForumBookmarkList": return forumList(p, str(p, "p4"));
            case "forum/getForumDetail3": return forumDetail(str(p, "p0"), str(p, "p1"));
            case "forum/getForumComments3": return o("r0", forumComments(str(p, "p0"), str(p, "p1")));
            case "forum/regForum5": return writePost(p);
            case "forum/updateForum3": return editPost(p);
            case "forum/removeForum2": return removePost(str(p, "p0"), str(p, "p1"));
            case "forum/regForumLike3": return reactPost(str(p, "p0"), str(p, "p1"), str(p, "p2"));
            case "forum/regForumComment4": return addComment("forum:" + str(p, "p1"), str(p, "p0"), str(p, "p2"), 0);
            case "forum/regForumCommentReply": return addComment("forum:" + str(p, "p1"), str(p, "p0"), str(p, "p2"), num(str(p, "p4"), 0));
            case "forum/updateForumComment2": return editComment(str(p, "p0"), str(p, "p2"), str(p, "p3"));
            case "forum/removeForumCommentList2": return removeComment(str(p, "p1"), str(p, "p2"));
            // ---- managers, team colours, live chat ----
            case "manager/getManagerList": return managers(str(p, "p0"), str(p, "p1"), str(p, "p2"));
            // An empty list for any request; only player/getPlayerTeamColorInfo returns a club.
            case "teamColor/getTeamColorInfo": return o("r0", new JSONArray());
            case "livechat/getLiveChatList": return o("l0", fixtures(true));
            case "livechat/getLiveChatHisList": return o("l0", fixtures(false));
            case "livechat/getLiveChatHisMsg": return chatHistory(str(p, "p0"), str(p, "p1"));
            case "livechat/getLiveChat": return liveChat(str(p, "p0"), str(p, "p1"));
            default: return o("errMsg", "알 수 없는 요청: " + name);
        }
    }

    // ---------------------------------------------------------------- lists and codes

    JSONObject searchOptions() throws JSONException {
        JSONArray classes = new JSONArray();
        JSONArray seasons = d.getJSONArray("seasons");
        for (int i = 0; i < seasons.length(); i++) {
            classes.put(o("r0", seasons.getJSONObject(i).getString("id"), "r1", seasons.getJSONObject(i).getString("name"), "r2", "Y"));
        }
        return o("r0", classes, "r1", idNames("leagues", null, null, true), "r2", idNames("continents", null, null, true),
                "r3", idNames("uniformColors", null, null, true));
    }

    JSONObject cardMakerData() throws JSONException {
        JSONArray classes = new JSONArray();
        JSONArray src = d.getJSONArray("cardClasses");
        for (int i = 0; i < src.length(); i++) {
            JSONObject c = src.getJSONObject(i);
            classes.put(o("r0", c.getString("id"), "r1", c.getString("name"), "r2", server.baseUrl() + c.getString("bg").substring(1),
                    "r3", c.getString("team"), "r4", c.getString("color")));
        }
        return o("r0", classes, "r1", idNames("leagues", null, null, true), "r2", idNames("continents", null, null, true));
    }

    JSONObject checkByDay(String userId) {
        JSONObject u = user(userId);
        if (u == null) {
            return o("errMsg", "등록되지 않은 사용자입니다.");
        }
        return o("g0", u.optInt("grade"), "g1", u.optString("bgColor"), "g2", u.optString("gradeColor"));
    }

    // ---------------------------------------------------------------- players

    JSONObject playerInfoList(String spids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String spid : spids.split(":")) {
            JSONObject p = player(spid);
            if (p != null) {
                a.put(info(p));
            }
        }
        return o("r0", a);
    }

    JSONObject otherSeasons(String spid) throws JSONException {
        JSONObject p = player(spid);
        JSONArray a = new JSONArray();
        for (JSONObject q : players) {
            if (p != null && q.getString("pid").equals(p.getString("pid")) && !q.getString("spid").equals(spid)) {
                a.put(o("r0", q.getString("spid"), "r1", q.getString("season"), "r2", q.getString("name")));
            }
        }
        return o("r0", a);
    }

    JSONObject playerPage(String spid, String userId) throws JSONException {
        JSONObject p = player(spid);
        if (p == null) {
            return o("errMsg", "선수 정보가 없습니다.");
        }
        JSONObject j = info(p);
        String pid = p.getString("pid");
        int count = 0;
        for (JSONObject c : comments) {
            if (c.getString("target").equals("card:" + spid) || c.getString("target").equals("real:" + pid)) {
                count++;
            }
        }
        j.put("r63", String.valueOf(p.getInt("views")));
        j.put("r64", String.valueOf(averageRating(spid, p.getDouble("rating"))));
        j.put("r65", String.valueOf(count));
        j.put("r67", p.getInt("ovr") - p.getInt("perf"));
        j.put("r69", String.valueOf(p.getInt("leagueId")));
        j.put("r70", leagueName(String.valueOf(p.getInt("leagueId"))));
        j.put("c0", commentRows("real:" + pid, userId, 1, 50, "", ""));
        j.put("c1", new JSONArray().put(o("r0", "2019", "r1", "0", "r2", p.getString("teamName"), "r4", "N")));
        j.put("c2", commentRows("card:" + spid, userId, 1, 50, "", ""));
        JSONArray seasons = new JSONArray();
        for (JSONObject q : players) {
            if (q.getString("pid").equals(pid) && !q.getString("spid").equals(spid)) {
                seasons.put(o("r0", q.getString("spid"), "r1", q.getString("season"), "r2", q.getString("name")));
            }
        }
        j.put("s1", seasons);
        return j;
    }

    double averageRating(String spid, double base) {
        double sum = base;
        int n = 1;
        for (Map.Entry<String, Integer> e : ratings.entrySet()) {
            if (e.getKey().startsWith(spid + "/")) {
                sum += e.getValue();
                n++;
            }
        }
        return Math.round(sum / n * 10) / 10.0;
    }

    JSONObject rate(Map<String, String> p) throws JSONException {
        String userId = str(p, "p0");
        if (user(userId) == null) {
            return o("errMsg", "로그인이 필요합니다.");
        }
        String spid = str(p, "p1");
        ratings.put(spid + "/" + userId, num(str(p, "p2"), 3));
        JSONObject pl = player(spid);
        return o("r0", String.valueOf(averageRating(spid, pl == null ? 3.0 : pl.getDouble("rating"))));
    }

    static boolean in(String csv, String value) {
        return csv.isEmpty() || Arrays.asList(csv.split("[,|]")).contains(value);
    }

    static boolean between(int v, String min, String max) {
        return (min.isEmpty() || v >= num(min.replace(",", ""), Integer.MIN_VALUE)) && (max.isEmpty() || v <= num(max.replace(",", ""), Integer.MAX_VALUE));
    }

    boolean matches(JSONObject pl, Map<String, String> p) throws JSONException {
        if (!str(p, "p1").isEmpty() && !pl.getString("name").contains(str(p, "p1")) && !pl.getString("fullName").toLowerCase().contains(str(p, "p1").toLowerCase())) return false;
        if (!in(str(p, "p2"), pl.getString("season"))) return false;
        if (!str(p, "p3").isEmpty()) {
            boolean any = false;
            JSONArray pos = pl.getJSONArray("positions");
            for (int i = 0; i < pos.length(); i++) any |= in(str(p, "p3"), String.valueOf(pos.getInt(i)));
            if (!any) return false;
        }
        if (!in(str(p, "p4"), String.valueOf(1 + Math.abs(pl.getInt("perf")) % 5))) return false;
        if (!between(pl.getInt("salary"), str(p, "p5"), str(p, "p6"))) return false;
        if (!between(pl.getInt("ovr"), str(p, "p7"), str(p, "p8"))) return false;
        if (!str(p, "p18").isEmpty() && !str(p, "p18").equals(String.valueOf(pl.getInt("leagueId")))) return false;
        if (!str(p, "p19").isEmpty() && !str(p, "p19").equals(String.valueOf(pl.getInt("teamId")))) return false;
        if (!str(p, "p20").isEmpty() && !str(p, "p20").equals(String.valueOf(pl.getInt("nationId")))) return false;
        if (!str(p, "p37").isEmpty() && !str(p, "p37").equals(String.valueOf(pl.getInt("nationId") / 10))) return false;
        if (!str(p, "p24").isEmpty() && !str(p, "p24").equals(String.valueOf(pl.getInt("fame")))) return false;
        if (!between(pl.getInt("skillMoves"), str(p, "p25"), str(p, "p50"))) return false;
        if (!between(pl.getInt("height"), str(p, "p26"), str(p, "p27"))) return false;
        if (!between(pl.getInt("weight"), str(p, "p28"), str(p, "p29"))) return false;
        if (!str(p, "p34").isEmpty() && !str(p, "p34").equals(String.valueOf(pl.getInt("foot")))) return false;
        if (!between(pl.getInt("weakFoot"), str(p, "p35"), str(p, "p51"))) return false;
        if ("Y".equals(str(p, "p44")) && pl.getInt("nationId") % 10 != 1) return false;
        long bp = pl.getLong("bp");
        if (!str(p, "p45").isEmpty() && bp < Long.parseLong(str(p, "p45").replace(",", ""))) return false;
        if (!str(p, "p46").isEmpty() && bp > Long.parseLong(str(p, "p46").replace(",", ""))) return false;
        for (String stat : str(p, "p47").split("\\|")) {
            String[] s = stat.split(",", -1);
            if (s.length == 3 && !between(attr(pl, s[0]), s[1], s[2])) return false;
        }
        for (String t : str(p, "p48").split("\\|")) {
            if (!t.isEmpty() && !pl.getString("traits").contains("[" + t + "]")) return false;
        }
        for (String t : str(p, "p49").split("\\|")) {
            if (!t.isEmpty() && pl.getString("traits").contains("[" + t + "]")) return false;
        }
        JSONArray birth = pl.getJSONArray("birth");
        int born = birth.getInt(0) * 10000 + birth.getInt(1) * 100 + birth.getInt(2);
        if (!str(p, "p53").isEmpty() && born < num(str(p, "p53"), 0) * 10000 + num(str(p, "p54"), 1) * 100 + num(str(p, "p55"), 1)) return false;
        if (!str(p, "p56").isEmpty() && born > num(str(p, "p56"), 9999) * 10000 + num(str(p, "p57"), 12) * 100 + num(str(p, "p58"), 31)) return false;
        double rating = pl.getDouble("rating");
        if (!str(p, "p59").isEmpty() && rating < Double.parseDouble(str(p, "p59"))) return false;
        if (!str(p, "p60").isEmpty() && rating > Double.parseDouble(str(p, "p60"))) return false;
        if (!str(p, "p63").isEmpty() && !in(str(p, "p63"), d.getJSONObject("teamUniform").optString(String.valueOf(pl.getInt("teamId"))))) return false;
        return true;
    }

    JSONObject search(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject pl : players) {
            if (matches(pl, p)) {
                found.add(pl);
            }
        }
        sortByAttr(found, str(p, "p36").isEmpty() ? "overallrating" : str(p, "p36"), "asc".equals(str(p, "p61")));
        int size = num(str(p, "p33"), 100);
        int page = num(str(p, "p0"), 1);
        JSONArray a = new JSONArray();
        String stat1 = str(p, "p64"), stat2 = str(p, "p65");
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            a.put(row(found.get(i), stat1, stat2, false));
        }
        return o("r0", a);
    }

    /** Sorts players by one attribute, highest first unless asc; ties keep their order. */
    void sortByAttr(List<JSONObject> found, String stat, boolean asc) {
        found.sort((a, b) -> {
            try {
                int c = Integer.compare(attr(a, stat), attr(b, stat));
                return asc ? c : -c;
            } catch (JSONException e) {
                return 0;
            }
        });
    }

    JSONObject bookmarks(Map<String, String> p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String spid : str(p, "p0").split(":")) {
            JSONObject pl = player(spid);
            if (pl != null) {
                found.add(pl);
            }
        }
        if (!str(p, "p1").isEmpty()) {
            sortByAttr(found, str(p, "p1"), "asc".equals(str(p, "p2")));
        }
        JSONArray a = new JSONArray();
        for (JSONObject pl : found) {
            a.put(row(pl, "overallrating", "overallrating", true));
        }
        return o("r0", a);
    }

    JSONObject priceList(String spidsAndGrades) throws JSONException {
        JSONArray a = new JSONArray();
        for (String part : spidsAndGrades.split("/")) {
            String[] s = part.split(":");
            JSONObject pl = player(s[0]);
            if (pl != null) {
                int grade = s.length > 1 ? num(s[1], 1) : 1;
                a.put(o("r0", pl.getString("spid"), "r1", grade, "r2", pl.getLong("bp") * grade));
            }
        }
        return o("r0", a);
    }

    JSONObject teamColorClubs(String spid) throws JSONException {
        JSONObject pl = player(spid);
        JSONArray a = new JSONArray();
        if (pl != null) {
            a.put(o("r0", String.valueOf(pl.getInt("teamId")), "r1", pl.getString("teamName"), "r2", server.baseUrl() + "img/club/" + pl.getInt("teamId") + ".png"));
        }
        return o("r0", a);
    }

    // ---------------------------------------------------------------- votes

    JSONObject voteRow(String mine, String other, int strMine, int strOther, int pos) throws JSONException {
        int forMine = 0, forOther = 0;
        for (JSONObject v : votes) {
            if (v.getString("a").equals(mine) && v.getString("b").equals(other) && v.getInt("pos") == pos) forMine++;
            if (v.getString("a").equals(other) && v.getString("b").equals(mine) && v.getInt("pos") == pos) forOther++;
        }
        JSONObject q = player(other);
        return o("r0", mine, "r1", other, "r2", strMine, "r3", strOther, "r4", pos, "r5", "",
                "r6", forMine, "r7", forOther, "r8", q.getString("name"), "r9", q.getString("pid"), "r10", q.getString("season"), "r11", q.getString("teamName"));
    }

    JSONObject voteList(Map<String, String> p) throws JSONException {
        String id = str(p, "p0");
        Set<String> pairs = new LinkedHashSet<>();
        JSONArray a = new JSONArray();
        for (JSONObject v : votes) {
            String x = v.getString("a"), y = v.getString("b");
            JSONObject px = player(x), py = player(y);
            String mine = px.getString("pid").equals(id) || x.equals(id) ? x : py.getString("pid").equals(id) || y.equals(id) ? y : null;
            if (mine == null) continue;
            String other = mine.equals(x) ? y : x;
            if (pairs.add(mine + "/" + other + "/" + v.getInt("pos"))) {
                int strMine = mine.equals(x) ? v.getInt("strA") : v.getInt("strB");
                int strOther = mine.equals(x) ? v.getInt("strB") : v.getInt("strA");
                a.put(voteRow(mine, other, strMine, strOther, v.getInt("pos")));
            }
        }
        int page = num(str(p, "p1"), 1), size = num(str(p, "p2"), 50);
        JSONArray pageRows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(a.length(), page * size); i++) {
            pageRows.put(a.get(i));
        }
        return o("r0", pageRows);
    }

    JSONObject vote(Map<String, String> p) throws JSONException {
        String userId = str(p, "p5");
        if (user(userId) == null) {
            return o("errMsg", "로그인이 필요합니다.");
        }
        String a = str(p, "p0"), b = str(p, "p1");
        int pos = num(str(p, "p4"), 0);
        if (player(a) == null || player(b) == null) {
            return o("errMsg", "선수 정보가 없습니다.");
        }
        removeVote(userId, a, b, pos);
        votes.add(o("a", a, "b", b, "strA", num(str(p, "p2"), 1), "strB", num(str(p, "p3"), 1), "pos", pos, "user", userId));
        return o("r0", "S");
    }

    JSONObject voteSide(String spid, int str, String other, int pos) throws JSONException {
        JSONObject pl = player(spid);
        JSONArray voters = new JSONArray();
        for (JSONObject v : votes) {
            if (v.getString("a").equals(spid) && v.getString("b").equals(other) && v.getInt("pos") == pos) {
                JSONObject u = user(v.getString("user"));
                voters.put(o("p0", v.getString("user"), "p1", u.getString("name"), "g0", u.optInt("grade"), "g1", u.optString("bgColor"), "g2", u.optString("gradeColor")));
            }
        }
        return o("photo", pl.getString("pid"), "season", pl.getString("season"), "name", pl.getString("name"), "str", str, "spid", spid, "userList", voters);
    }

    JSONObject voteUsers(Map<String, String> p) throws JSONException {
        String a = str(p, "p0"), b = str(p, "p1");
        int pos = num(str(p, "p4"), 0);
        return o("r0", voteSide(a, num(str(p, "p2"), 1), b, pos), "r1", voteSide(b, num(str(p, "p3"), 1), a, pos));
    }

    /** Drops this user's vote on the pair (either order) at the position; true when there was one. */
    boolean removeVote(String userId, String a, String b, int pos) {
        return votes.removeIf(v -> {
            try {
                return v.getString("user").equals(userId) && v.getInt("pos") == pos
                        && ((v.getString("a").equals(a) && v.getString("b").equals(b)) || (v.getString("a").equals(b) && v.getString("b").equals(a)));
            } catch (JSONException e) {
                return false;
            }
        });
    }

    JSONObject unvote(Map<String, String> p) {
        String a = str(p, "p0"), b = str(p, "p1"), userId = str(p, "p5");
        int pos = num(str(p, "p4"), 0);
        return o("r0", removeVote(userId, a, b, pos) ? "D" : "F");
    }

    // ---------------------------------------------------------------- comments (players and forum)

    JSONObject comment(String id) {
        for (JSONObject c : comments) {
            if (c.optString("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    JSONObject commentJson(JSONObject c, String viewer) throws JSONException {
        JSONObject u = user(c.getString("user"));
        JSONArray likes = c.getJSONArray("likes");
        boolean liked = false;
        for (int i = 0; i < likes.length(); i++) liked |= likes.getString(i).equals(viewer);
        JSONObject j = o("r0", c.getString("id"), "r1", c.getString("text"), "r2", "#FFFFFF", "r3", u == null ? "?" : u.getString("name"),
                "r4", c.getString("date"), "r5", c.getString("user"), "r6", c.getBoolean("deleted") ? "Y" : "N",
                "r10", c.getInt("parent") == 0 ? 0 : 1, "r11", likes.length(), "r12", liked ? 1 : 0,
                "g0", u == null ? 0 : u.optInt("grade"), "g1", u == null ? "#263238" : u.optString("bgColor"), "g2", u == null ? "#FFFFFF" : u.optString("gradeColor"));
        if (c.has("edited")) {
            j.put("r8", c.getString("edited"));
        }
        return j;
    }

    /** Main comments newest first, each followed by its replies oldest first. */
    List<JSONObject> thread(String target) throws JSONException {
        List<JSONObject> mains = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getString("target").equals(target) && c.getInt("parent") == 0) {
                mains.add(0, c);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : mains) {
            out.add(m);
            for (JSONObject c : comments) {
                if (c.getString("target").equals(target) && c.getInt("parent") == m.getInt("id")) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    JSONArray commentRows(String target, String viewer, int page, int size, String query, String where) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : thread(target)) {
            JSONObject u = user(c.getString("user"));
            if (query.isEmpty() || ("U".equals(where) ? u != null && u.getString("name").contains(query) : c.getString("text").contains(query))) {
                all.add(c);
            }
        }
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            a.put(commentJson(all.get(i), viewer));
        }
        return a;
    }

    JSONObject commentList(String target, Map<String, String> p) throws JSONException {
        return o("r0", commentRows(target, str(p, "p5"), num(str(p, "p1"), 1), num(str(p, "p2"), 50), str(p, "p3"), str(p, "p4")));
    }

    JSONObject addComment(String target, String userId, String text, int parent) throws JSONException {
        String status = writeStatus(userId, text);
        if (!"S".equals(status)) {
            return o("r0", status);
        }
        comments.add(o("id", String.valueOf(++nextId), "target", target, "user", userId, "text", text, "date", StubServer.now(),
                "parent", parent, "deleted", false, "likes", new JSONArray()));
        return o("r0", "S");
    }

    JSONObject editComment(String userId, String id, String text) throws JSONException {
        JSONObject c = comment(id);
        if (c == null || !c.getString("user").equals(userId)) {
            return o("r0", "F");
        }
        String status = writeStatus(userId, text);
        if ("S".equals(status)) {
            c.put("text", text);
            c.put("edited", StubServer.now());
        }
        return o("r0", status);
    }

    JSONObject removeComment(String id, String userId) throws JSONException {
        JSONObject c = comment(id);
        if (c == null || !c.getString("user").equals(userId)) {
            return o("r0", "F");
        }
        comments.remove(c);
        comments.removeIf(r -> r.optInt("parent") == Integer.parseInt(id));
        return o("r0", "S");
    }

    JSONObject like(String userId, String id) throws JSONException {
        JSONObject c = comment(id);
        if (c == null || user(userId) == null) {
            return o("errMsg", "추천할 수 없습니다.");
        }
        JSONArray likes = c.getJSONArray("likes");
        for (int i = 0; i < likes.length(); i++) {
            if (likes.getString(i).equals(userId)) {
                likes.remove(i);
                return o("r0", String.valueOf(likes.length()), "r2", "N");
            }
        }
        likes.put(userId);
        return o("r0", String.valueOf(likes.length()), "r2", "Y");
    }

    JSONObject allComments(Map<String, String> p) throws JSONException {
        String query = str(p, "p2"), where = str(p, "p3");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getString("target").startsWith("card:") && c.getInt("parent") == 0) {
                JSONObject u = user(c.getString("user"));
                if (query.isEmpty() || ("U".equals(where) ? u != null && u.getString("name").contains(query) : c.getString("text").contains(query))) {
                    all.add(0, c);
                }
            }
        }
        int page = num(str(p, "p0"), 1), size = num(str(p, "p1"), 100);
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JSONObject c = all.get(i);
            String target = c.getString("target").substring(5);
            JSONObject pl = null;
            for (JSONObject q : players) {
                if (q.getString("spid").equals(target) || (pl == null && q.getString("pid").equals(target))) {
                    pl = q;
                }
            }
            JSONObject u = user(c.getString("user"));
            a.put(o("r0", pl.getString("spid"), "r1", c.getString("id"), "r2", c.getString("text"), "r3", pl.getString("pid"),
                    "r4", pl.getString("season"), "r5", u.getString("name"), "r6", c.getString("date"), "r8", pl.getString("name"),
                    "r9", c.getString("user"), "r10", c.optString("edited"), "g0", u.optInt("grade"), "g1", u.optString("bgColor"),
                    "g2", u.optString("gradeColor")));
        }
        return o("r0", a);
    }

    // ---------------------------------------------------------------- users

    JSONObject login(String userId) throws JSONException {
        JSONObject u = user(userId);
        if (u == null) {
            return o("r0", "");
        }
        return o("r0", userId, "r1", u.getString("name"), "r2", "", "r3", u.optString("bgColor"), "r4", u.optString("gradeColor"),
                "r5", u.optString("terms", "N"));
    }

    boolean nicknameTaken(String nickname) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("name").equals(nickname)) {
                return true;
            }
        }
        return false;
    }

    JSONObject register(String userId, String nickname) throws JSONException {
        if (userId.isEmpty() || nickname.length() < 2) {
            return o("r0", "F");
        }
        if (nicknameTaken(nickname)) {
            return o("r0", "D");
        }
        users.put(userId, o("id", userId, "name", nickname, "terms", "Y", "grade", 0, "bgColor", "#263238", "gradeColor", "#FFFFFF", "msg", ""));
        return o("r0", "S");
    }

    JSONObject terms(String userId, String agree) throws JSONException {
        JSONObject u = user(userId);
        if (u == null) {
            return o("errMsg", "등록되지 않은 사용자입니다.");
        }
        u.put("terms", agree);
        return o("r0", "S");
    }

    JSONObject userInfo(String userId) throws JSONException {
        JSONObject u = user(userId);
        if (u == null) {
            return o("errMsg", "등록되지 않은 사용자입니다.");
        }
        int posts = 0;
        for (JSONObject c : comments) {
            if (c.getString("user").equals(userId)) posts++;
        }
        return o("name", u.getString("name"), "msg", u.optString("msg"), "grade", u.optInt("grade"),
                "blackYn", "B".equals(u.optString("status")) ? "Y" : "N", "blindYn", blindCount(userId) > 0 ? "Y" : "N",
                "l0", new JSONArray().put(o("t", "글", "v", String.valueOf(posts))));
    }

    JSONObject userList(String ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ids.split(":")) {
            JSONObject u = user(id);
            if (u != null) {
                int blinds = blindCount(id);
                a.put(o("r0", u.getString("name"), "g0", u.optInt("grade"), "g1", u.optString("bgColor"), "g2", u.optString("gradeColor"),
                        "r2", "B".equals(u.optString("status")) ? "Y" : "N", "r3", blinds > 0 ? "Y" : "N", "r4", blinds, "r6", id));
            }
        }
        return o("r0", a);
    }

    /** How many of this user's comments and posts are blinded: reported by BLIND_REPORTS users or more. */
    int blindCount(String userId) {
        Map<String, Integer> reporters = new HashMap<>();
        for (String key : reports.keySet()) { // reported user / comment or post / reporter
            String[] k = key.split("/");
            if (k[0].equals(userId)) {
                reporters.merge(k[1], 1, Integer::sum);
            }
        }
        return (int) reporters.values().stream().filter(n -> n >= BLIND_REPORTS).count();
    }

    JSONObject report(String what, String reporter) {
        if (user(reporter) == null) {
            return o("errMsg", "로그인이 필요합니다.");
        }
        return o("r0", reporter.equals(reports.put(what + "/" + reporter, reporter)) ? "D" : "S");
    }

    // ---------------------------------------------------------------- forum

    JSONObject newPost(String id, String userId, String title, String html, String flag) {
        return o("id", id, "user", userId, "title", title, "html", html, "flag", flag, "date", StubServer.now(),
                "views", 0, "reactions", new JSONObject(), "thumb", "", "img", "N");
    }

    JSONObject post(String id) {
        for (JSONObject p : posts) {
            if (p.optString("id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    int reactions(JSONObject post, String mode) throws JSONException {
        int n = 0;
        JSONObject r = post.getJSONObject("reactions");
        for (java.util.Iterator<String> it = r.keys(); it.hasNext(); ) {
            if (r.getString(it.next()).equals(mode)) n++;
        }
        return n;
    }

    int commentCount(String fid) throws JSONException {
        int n = 0;
        for (JSONObject c : comments) {
            if (c.getString("target").equals("forum:" + fid)) n++;
        }
        return n;
    }

    JSONObject postRow(JSONObject post) throws JSONException {
        JSONObject u = user(post.getString("user"));
        String preview = org.jsoup.Jsoup.parse(post.getString("html")).text();
        return o("r0", post.getString("id"), "r1", post.getString("title"), "r2", u.getString("name"), "r4", post.getString("date"),
                "r5", commentCount(post.getString("id")), "r6", post.getInt("views"), "r7", reactions(post, "L"), "r8", reactions(post, "B"),
                "r9", preview.length() > 60 ? preview.substring(0, 60) : preview, "r10", post.getString("user"), "r11", post.getString("flag"),
                "r12", post.getString("img"), "g0", u.optInt("grade"), "g1", u.optString("bgColor"), "g2", u.optString("gradeColor"));
    }

    JSONObject forumList(Map<String, String> p, String ids) throws JSONException {
        String query = str(p, "p2"), where = str(p, "p3"), flag = ids == null ? str(p, "p4") : "";
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts) {
            if (ids != null && !Arrays.asList(ids.split(":")).contains(post.getString("id"))) continue;
            if (!flag.isEmpty() && !post.getString("flag").equals(flag)) continue;
            String title = post.getString("title"), text = org.jsoup.Jsoup.parse(post.getString("html")).text();
            String name = user(post.getString("user")).getString("name");
            boolean hit = query.isEmpty()
                    || ("T".equals(where) && title.contains(query)) || ("C".equals(where) && text.contains(query))
                    || ("A".equals(where) && (title.contains(query) || text.contains(query))) || ("U".equals(where) && name.contains(query))
                    || (where.isEmpty() && (title.contains(query) || text.contains(query)));
            if (hit) found.add(0, post);
        }
        int page = num(str(p, "p0"), 1), size = num(str(p, "p1"), 50);
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            a.put(postRow(found.get(i)));
        }
        return o("r0", a);
    }

    JSONArray forumComments(String fid, String viewer) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : thread("forum:" + fid)) {
            a.put(commentJson(c, viewer));
        }
        return a;
    }

    JSONObject forumDetail(String fid, String viewer) throws JSONException {
        JSONObject post = post(fid);
        if (post == null) {
            return o("errMsg", "삭제된 글입니다.");
        }
        post.put("views", post.getInt("views") + 1);
        JSONObject u = user(post.getString("user"));
        JSONObject j = o("r0", fid, "r1", post.getString("title"), "r2", post.getString("html"), "g0", u.optInt("grade"),
                "g1", u.optString("bgColor"), "g2", u.optString("gradeColor"), "r4", post.getString("user"), "r5", u.getString("name"),
                "r6", post.getString("date"), "r8", commentCount(fid), "r9", post.getInt("views"), "r10", reactions(post, "L"),
                "r11", reactions(post, "B"), "r12", post.getString("flag"), "l0", forumComments(fid, viewer));
        if (post.has("modDate")) j.put("r7", post.getString("modDate"));
        if (post.getJSONObject("reactions").has(viewer)) j.put("r13", post.getJSONObject("reactions").getString(viewer));
        return j;
    }

    JSONObject writePost(Map<String, String> p) throws JSONException {
        String userId = str(p, "p0");
        String status = writeStatus(userId, str(p, "p1") + str(p, "p2"));
        if (!"S".equals(status)) {
            return o("r0", status);
        }
        JSONObject post = newPost(String.valueOf(++nextId), userId, str(p, "p1"), str(p, "p2"), str(p, "p5"));
        post.put("img", str(p, "p4"));
        post.put("thumb", str(p, "p6"));
        posts.add(post);
        return o("r0", "S");
    }

    JSONObject editPost(Map<String, String> p) throws JSONException {
        JSONObject post = post(str(p, "p5"));
        String userId = str(p, "p0");
        if (post == null || !post.getString("user").equals(userId)) {
            return o("r0", "F");
        }
        String status = writeStatus(userId, str(p, "p1") + str(p, "p2"));
        if ("S".equals(status)) {
            post.put("title", str(p, "p1"));
            post.put("html", str(p, "p2"));
            post.put("img", str(p, "p4"));
            post.put("flag", str(p, "p6"));
            post.put("thumb", str(p, "p7"));
            post.put("modDate", StubServer.now());
        }
        return o("r0", status);
    }

    JSONObject removePost(String fid, String userId) throws JSONException {
        JSONObject post = post(fid);
        if (post == null) {
            return o("r0", "F");
        }
        if (!post.getString("user").equals(userId)) {
            return o("r0", "X");
        }
        posts.remove(post);
        return o("r0", "S");
    }

    JSONObject reactPost(String userId, String fid, String mode) throws JSONException {
        JSONObject post = post(fid);
        if (post == null || user(userId) == null) {
            return o("errMsg", "추천할 수 없습니다.");
        }
        JSONObject r = post.getJSONObject("reactions");
        if (mode.equals(r.optString(userId))) {
            r.remove(userId);
        } else {
            r.put(userId, mode);
        }
        return o("r0", reactions(post, "L"), "r1", reactions(post, "B"), "r2", r.optString(userId));
    }

    // ---------------------------------------------------------------- managers and live chat

    JSONObject managers(String query, String formation, String trait) throws JSONException {
        if (query.length() == 1) {
            return o("errMsg", "감독 이름은 2자 이상 입력해 주세요.");
        }
        JSONArray a = new JSONArray();
        JSONArray src = d.getJSONArray("managers");
        for (int i = 0; i < src.length(); i++) {
            JSONObject m = src.getJSONObject(i);
            if ((query.isEmpty() || m.getString("name").contains(query)) && (formation.isEmpty() || m.getString("formation").equals(formation))
                    && (trait.isEmpty() || m.getString("trait").equals(trait))) {
                a.put(o("r0", String.valueOf(i + 1), "r1", m.getString("name"), "r2", m.getString("team"), "r3", m.getString("formation"),
                        "r4", m.getString("trait"), "r5", m.getString("photo")));
            }
        }
        return o("r0", a);
    }

    JSONArray fixtures(boolean live) throws JSONException {
        JSONArray a = new JSONArray();
        JSONArray src = d.getJSONArray("fixtures");
        for (int i = 0; i < src.length(); i++) {
            JSONObject f = src.getJSONObject(i);
            if (f.getBoolean("live") == live) {
                a.put(o("r0", f.getString("id"), "r1", f.getString("date"), "r2", f.getString("time"), "r3", f.getString("league"),
                        "r4", server.baseUrl() + "img/league/" + f.getString("league").hashCode() + ".png",
                        "r5", f.getString("home"), "r6", server.baseUrl() + "img/club/" + f.getString("homeId") + ".png",
                        "r7", f.getString("away"), "r8", server.baseUrl() + "img/club/" + f.getString("awayId") + ".png",
                        "r9", f.getString("city"), "r10", f.getString("stadium")));
            }
        }
        return a;
    }

    JSONObject chatHistory(String fixture, String enterMessages) throws JSONException {
        JSONArray a = new JSONArray();
        JSONArray src = d.getJSONObject("chatHistory").optJSONArray(fixture);
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject m = src.getJSONObject(i);
            if ("N".equals(m.getString("flag")) && "N".equals(enterMessages)) continue;
            a.put(o("r6", m.getString("key"), "r0", m.getString("user"), "r1", m.getString("name"), "r2", m.getLong("time"),
                    "r3", m.getString("msg"), "r4", m.getString("flag"), "r5", m.getString("online")));
        }
        return o("l0", a);
    }

    JSONObject liveChat(String fixture, String userId) throws JSONException {
        JSONArray src = d.getJSONArray("fixtures");
        for (int i = 0; i < src.length(); i++) {
            JSONObject f = src.getJSONObject(i);
            if (f.getString("id").equals(fixture)) {
                JSONArray lineup = new JSONArray();
                for (JSONObject pl : players) {
                    String side = String.valueOf(pl.getInt("teamId")).equals(f.getString("homeId")) ? "H"
                            : String.valueOf(pl.getInt("teamId")).equals(f.getString("awayId")) ? "A" : null;
                    if (side != null && pl.getString("season").equals("300")) {
                        lineup.put(o("r1", side, "r2", "S", "r3", pl.getString("name"), "r4", POSITION_NAMES[pl.getInt("pos")]));
                    }
                }
                JSONObject u = user(userId);
                return o("r0", o("r0", f.getString("date"), "r1", f.getString("time"), "r2", f.getString("week"), "r3", f.getString("league"),
                        "r4", server.baseUrl() + "img/league/1.png", "r5", f.getString("home"), "r6", server.baseUrl() + "img/club/" + f.getString("homeId") + ".png",
                        "r7", f.getString("away"), "r8", server.baseUrl() + "img/club/" + f.getString("awayId") + ".png"),
                        "l0", lineup, "n0", u == null ? "" : u.getString("name"), "n1", "욕설과 도배는 제재됩니다.");
            }
        }
        return o("errMsg", "경기 정보가 없습니다.");
    }

    // ---------------------------------------------------------------- the game's open API

    JSONObject gameUser(String key, String value) throws JSONException {
        JSONArray a = d.getJSONArray("gameUsers");
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString(key).equals(value)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    /** The matches of a game user: one against each opponent per match type, newest first. */
    List<JSONObject> matches(JSONObject u) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray opponents = u.getJSONArray("opponents");
        JSONArray types = d.getJSONArray("matchTypes");
        for (int t = 0; t < types.length(); t++) {
            for (int n = 0; n < 12; n++) {
                String opp = opponents.getString(n % opponents.length());
                int my = (n * 7 + t) % 4, their = (n * 3 + 1) % 3;
                String id = u.getString("accessId") + "-" + types.getJSONObject(t).getInt("matchtype") + "-" + n;
                list.add(o("matchId", id, "matchType", types.getJSONObject(t).getInt("matchtype"),
                        "matchDate", String.format("2026-12-%02dT%02d:00:00", 15 - n % 14, 10 + n % 12),
                        "matchInfo", new JSONArray().put(side(u.getString("accessId"), u.getString("nickname"), my, their, n))
                                .put(side("opp-" + opp, opp, their, my, n + 5))));
            }
        }
        return list;
    }

    /** Formations a lineup is laid out in: the game's position codes, the goalkeeper (0) first. */
    static final int[][] FORMATIONS = {{0, 3, 4, 6, 7, 9, 11, 12, 18, 16, 25}, {0, 3, 4, 6, 7, 12, 13, 15, 16, 24, 26},
            {0, 3, 4, 6, 7, 13, 14, 15, 23, 25, 27}};
    /** The open API's position code of a bench player. */
    static final int SUB = 28;

    /**
     * One side of a match: eleven different players on the positions of one formation, a
     * goalkeeper in goal and the outfield players in the order of their own positions, then the
     * rest on the bench. The seed picks the formation, the players and the cards.
     */
    JSONObject side(String accessId, String nickname, int goals, int against, int seed) throws JSONException {
        List<JSONObject> keepers = new ArrayList<>(), outfield = new ArrayList<>();
        for (List<JSONObject> c : cardsByPlayer.values()) {
            JSONObject card = c.get(seed % c.size());
            (card.getInt("pos") == 0 ? keepers : outfield).add(card);
        }
        Collections.rotate(keepers, seed);
        Collections.rotate(outfield, seed);
        int[] formation = FORMATIONS[seed % FORMATIONS.length];
        List<JSONObject> starters = new ArrayList<>(outfield.subList(0, formation.length - 1));
        starters.sort(Comparator.comparingInt(pl -> pl.optInt("pos")));
        starters.add(0, keepers.get(0));
        List<JSONObject> bench = new ArrayList<>(outfield.subList(formation.length - 1, outfield.size()));
        bench.addAll(keepers.subList(1, keepers.size()));
        JSONArray team = new JSONArray();
        for (int i = 0; i < starters.size() + bench.size(); i++) {
            JSONObject pl = i < starters.size() ? starters.get(i) : bench.get(i - starters.size());
            team.put(o("spId", Long.parseLong(pl.getString("spid")), "spPosition", i < starters.size() ? formation[i] : SUB,
                    "spGrade", 1 + (seed + i) % 8));
        }
        return o("accessId", accessId, "nickname", nickname,
                "matchDetail", o("matchResult", goals > against ? "승" : goals == against ? "무" : "패", "matchEndType", 0,
                        "controller", "keyboard", "possession", 50 + goals * 3 - against * 3, "averageRating", 6.5 + goals * 0.3),
                "shoot", o("goalTotalDisplay", goals, "goalTotal", goals), "player", team);
    }

    Object openApi(String path, Map<String, String> q) throws JSONException {
        String[] s = path.split("/");
        if (path.equals("latest/matchtype.json")) return d.getJSONArray("matchTypes");
        if (path.equals("latest/division.json")) return d.getJSONArray("divisions");
        if (path.equals("latest/division_volta.json")) return d.getJSONArray("voltaDivisions");
        if (path.equals("latest/spid.json")) {
            JSONArray a = new JSONArray();
            for (JSONObject pl : players) {
                a.put(o("id", Long.parseLong(pl.getString("spid")), "name", pl.getString("name")));
            }
            return a;
        }
        if (path.equals("v1.0/users")) {
            JSONObject u = gameUser("nickname", str(q, "nickname"));
            return u == null ? null : o("accessId", u.getString("accessId"), "nickname", u.getString("nickname"), "level", u.getInt("level"));
        }
        if (s.length == 3 && s[1].equals("matches")) {
            JSONArray all = d.getJSONArray("gameUsers");
            for (int i = 0; i < all.length(); i++) {
                for (JSONObject m : matches(all.getJSONObject(i))) {
                    if (m.getString("matchId").equals(s[2])) return m;
                }
            }
            return null;
        }
        if (s.length == 4 && s[1].equals("users")) {
            JSONObject u = gameUser("accessId", s[2]);
            if (u == null) return null;
            int offset = num(str(q, "offset"), 0), limit = num(str(q, "limit"), 10);
            JSONArray a = new JSONArray();
            switch (s[3]) {
                case "maxdivision":
                    return u.getJSONArray("divisions");
                case "matches": {
                    List<JSONObject> list = new ArrayList<>();
                    for (JSONObject m : matches(u)) {
                        if (String.valueOf(m.getInt("matchType")).equals(str(q, "matchtype"))) list.add(m);
                    }
                    for (int i = offset; i < Math.min(list.size(), offset + limit); i++) a.put(list.get(i).getString("matchId"));
                    return a;
                }
                case "markets": {
                    boolean buy = "buy".equals(str(q, "tradetype"));
                    int total = u.getInt("trades") + (buy ? 0 : -2);
                    for (int i = offset; i < Math.min(total, offset + limit); i++) {
                        JSONObject pl = players.get((i * 5 + (buy ? 0 : 3)) % players.size());
                        a.put(o("tradeDate", String.format("2026-12-%02dT%02d:%02d:00", 15 - i % 14, 9 + i % 12, i * 7 % 60),
                                "saleSn", s[2] + (buy ? "b" : "s") + i, "spid", Long.parseLong(pl.getString("spid")), "grade", 1 + i % 8,
                                "value", pl.getLong("bp") * (1 + i % 8)));
                    }
                    return a;
                }
                default:
                    return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data-center pages and images

    String dataCenter(String path, Map<String, String> p) throws JSONException {
        if (path.equalsIgnoreCase("DataCenter/PlayerInfo")) {
            JSONObject pl = player(str(p, "spid"));
            int ovr = pl == null ? 80 : pl.getInt("ovr");
            return "<html><script>var json1 = {};var json2 = {\"time\":[\"12/10\",\"12/11\",\"12/12\",\"12/13\",\"12/14\"],\"value\":["
                    + (ovr - 1) + "," + ovr + "," + (ovr + 1) + "," + ovr + "," + (ovr + 2) + "]}var json3 = {};</script></html>";
        }
        if (path.equalsIgnoreCase("datacenter/PlayerPriceGraph")) {
            JSONObject pl = player(str(p, "spid"));
            long bp = (pl == null ? 1000000 : pl.getLong("bp")) * num(str(p, "n1strong"), 1);
            return "<div class=\"header\"><span class=\"add_info\"><strong>" + String.format("%,d", bp) + " BP</strong></span></div>"
                    + "<script>var json1 = {\"time\":[\"12/12\",\"12/13\",\"12/14\",\"12/15\"],\"value\":[" + (bp * 9 / 10) + "," + (bp * 95 / 100) + ","
                    + bp + "," + bp + "]};</script>";
        }
        if (path.equalsIgnoreCase("DataCenter/SquadSetTeamColorInfo")) {
            return squadTeamColors(new JSONObject(str(p, "strJson")));
        }
        return "<html><body></body></html>";
    }

    /** Team colours of a squad: clubs, nations and traits that three or more starters share. */
    String squadTeamColors(JSONObject squad) throws JSONException {
        JSONArray in = squad.getJSONArray("players");
        Map<String, List<JSONObject>> clubs = new LinkedHashMap<>(), nations = new LinkedHashMap<>();
        JSONArray outPlayers = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject pl = player(String.valueOf(in.getJSONObject(i).get("spid")));
            if (pl == null) continue;
            clubs.computeIfAbsent(pl.getString("teamName") + "|" + pl.getInt("teamId"), k -> new ArrayList<>()).add(pl);
            nations.computeIfAbsent(pl.getString("nationName") + "|" + pl.getInt("nationId"), k -> new ArrayList<>()).add(pl);
        }
        JSONObject affiliation = colours(clubs, "club", 2), feature = colours(nations, "nation", 2);
        for (int i = 0; i < in.length(); i++) {
            JSONObject pl = player(String.valueOf(in.getJSONObject(i).get("spid")));
            if (pl == null) continue;
            JSONObject mine = new JSONObject();
            for (Map.Entry<String, List<JSONObject>> e : clubs.entrySet()) {
                if (e.getValue().contains(pl) && e.getValue().size() >= 2) {
                    mine.put(e.getKey().split("\\|")[1], affiliation.getJSONObject(e.getKey().split("\\|")[1]));
                }
            }
            outPlayers.put(o("spid", pl.getString("spid"), "ovr", pl.getInt("ovr") + mine.length(), "teamColor", mine));
        }
        JSONObject result = o("players", outPlayers, "totalTeamColor", o("affiliation", affiliation, "enhance", new JSONObject(), "feature", feature));
        return "<html><body>" + result.toString().replace("\"", "&quot;") + "</body></html>";
    }

    JSONObject colours(Map<String, List<JSONObject>> groups, String kind, int min) throws JSONException {
        JSONObject out = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : groups.entrySet()) {
            if (e.getValue().size() >= min) {
                String[] k = e.getKey().split("\\|");
                out.put(k[1], o("name", k[0], "image", server.baseUrl() + "img/" + kind + "/" + k[1] + ".png", "lv", e.getValue().size() - 1,
                        "playercnt", e.getValue().size(), "skill", "속력+" + (e.getValue().size() - 1) + "|가속력+" + (e.getValue().size() - 1) + "|"));
            }
        }
        return out;
    }

    /** Keeps an uploaded image and answers as the image host does, with its link. */
    String upload(byte[] body) {
        String id = "up" + (++nextId);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        int end = body.length;
        for (int i = body.length - 4; i > start; i--) {
            if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '-' && body[i + 3] == '-') {
                end = i;
                break;
            }
        }
        byte[] image = start < 0 ? body : Arrays.copyOfRange(body, start + 4, end);
        images.put("/img/upload/" + id + ".png", image);
        images.put("/img/upload/" + id + "h.png", image);
        images.put("/img/upload/" + id + "s.png", image);
        return o("data", o("link", server.baseUrl() + "img/upload/" + id + ".png", "id", id), "success", true, "status", 200).toString();
    }

    byte[] uploaded(String path) {
        return images.get(path);
    }

    static int indexOf(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
