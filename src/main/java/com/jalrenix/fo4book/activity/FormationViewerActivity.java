/*
 * Shows a squad received as a JSON string in the launching intent on a drawn pitch, and lets the
 * user copy that squad into a locally stored team. onCreate parses the intent into squadArray; the
 * first time the window gains focus, an id-to-name list is fetched, after which setupPitchLayout
 * sizes the pitch, looks up each in-range player's coordinates in the position table and hands the
 * resulting players list to showPlayerIcons, whose icons positionIcon places once they are
 * measured. The save menu item opens a dialog whose league and team spinners are filled from two
 * server calls; createTeam then inserts a MYTEAM row and saveTeamPlayers fetches full player data
 * and inserts myteam_dtl rows. squadArray, the parallel id/name lists and the margin and content
 * sizes are shared by these steps, so the layout step must run after the intent has been parsed.
 */
package com.jalrenix.fo4book.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.NexonApi;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the league spinner's selection listener; onItemSelected reacts only to that
 * spinner, reloading the team spinner's entries.
 */
public class FormationViewerActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    Toolbar toolbar;
    ScrollView scrollView;
    /**
     * groundLayout is the pitch container that slot views and player icons are added to;
     * ableLayout is given the same insets that become marginX and marginY.
     */
    RelativeLayout groundLayout, ableLayout;
    /**
     * One view per slotBounds row, created in setupPitchLayout, added to groundLayout and started
     * INVISIBLE.
     */
    RelativeLayout[] slotLayouts;

    /**
     * Built in onWindowFocusChanged from the fetched list, keyed by the numeric id written as a
     * string so a squad entry's spid string can look it up directly.
     */
    JSONObject idNameMap = null;
    /**
     * Squad entries parsed from the intent's playerArray extra; each is read for its spid,
     * position and str fields, and only positions 0 to 27 are drawn on the pitch.
     */
    JSONArray squadArray = null;
    /**
     * Set as soon as the name request is queued, so later focus changes do not fetch and lay out
     * the pitch a second time.
     */
    boolean dataLoaded = false;

    Spinner leagueSpinner, teamSpinner;
    /**
     * Parallel lists: the id and name at one index describe the same league or team, and the
     * spinners show the name lists, so a selected spinner index also indexes the matching id list.
     */
    List<String> leagueIds, leagueNames, teamIds, teamNames;

    private int screenWidth = 0;               // 화면 넓이
    private int marginX = 0;      // 선수단 편성창의 좌우 여백
    private int marginY = 0;      // 선수단 편성창의 상하 여백
    /**
     * Screen width and pitch height minus the margin on both sides; icon coordinates are scaled
     * into this area and then shifted by the margins.
     */
    private int contentWidth = 0, contentHeight = 0;   // 선수단 편성창 관련
    int[][] slotBounds = null;                         // 포지션 배치가능 레이아웃정보
    /**
     * Null until setupPitchLayout finds at least one in-range squad entry; showPlayerIcons
     * iterates it.
     */
    private ArrayList<PlayerInfo> players = null;
    private ArrayList<RelativeLayout> playerIcons = null;

    /**
     * Fetches full player records for the spids in squadArray and inserts one myteam_dtl row per
     * returned player under team newTid. Each player's slot is decided against rows already stored
     * for that team, so players written earlier in the same response affect where later ones go:
     * the free position nearest their own, the goalkeeper slot, the bench or the reserve list.
     * Runs asynchronously; createTeam has already closed its dialog when rows are written.
     */
    private void saveTeamPlayers(final String newTid) {

        List<String> list = new ArrayList<>();
        try {
            for (int i = 0; i < squadArray.length(); i++) {
                String spid = squadArray.getJSONObject(i).getString("spid");
                list.add(spid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] spidArr = list.toArray(new String[list.size()]);

        // The spids are joined with colons into one request value, e.g. entries 101, 202 and 303
        // give "101:202:303".
        String spidList = "";
        for(int i = 0; i< spidArr.length; i++) {

            String spid = spidArr[i];
            if (i > 0) spidList += ":";
            spidList += spid;
        }

        // The joined list goes through CryptoHelper.encryptAes before being sent; the response
        // body is parsed directly as JSON below.
        final Call<ResponseBody> eventCall = CryptoHelper.createDataClient().create(PlayerApi.class).getPlayerInfoList(CryptoHelper.encryptAes(spidList));
        // The loading dialog shown here is dismissed in the finally block or in onFailure, so
        // every outcome removes it.
        LoadingDialog.showLoadingDialog(this);
        eventCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    JSONObject json = new JSONObject(response.body().string());
                    // When the error helper returns true the handler stops here; the finally block
                    // still dismisses the loading dialog and no rows are written.
                    if (PlayerViewUtil.handleErrorResponse(json)) return;

                    // Each element of r0 is one player record, handed whole to the PlayerInfo
                    // constructor.
                    JSONArray jsonArray = json.getJSONArray("r0");
                    for(int i = 0; i < jsonArray.length(); i++){

                        JSONObject data = jsonArray.getJSONObject(i);
                        PlayerInfo player = new PlayerInfo(data);
                        // These defaults stay local: if no squad entry matches this spid,
                        // setPosition and setStr are never called and the player keeps what the
                        // PlayerInfo constructor set.
                        int str = 0;
                        int position = -1;

                        // Every squad entry is scanned, so if the same spid appears twice the
                        // later entry's position and str win.
                        for (int j=0; j < squadArray.length(); j++) {

                            JSONObject item = squadArray.getJSONObject(j);
                            String spid = item.getString("spid");
                            if (player.getSpid().equals(spid)) {

                                position = item.getInt("position");
                                str = item.getInt("str");
                                // A position outside 0..27 marks a bench player: it becomes -1,
                                // and the position the server reported is kept as the original
                                // position, which the bench and fallback inserts store in
                                // positionid2.
                                if (position < 0 || position > 27) {
                                    position = -1;
                                    player.setOriginalPosition(player.getPosition());
                                }

                                player.setPosition(String.valueOf(position));
                                player.setStr(str);
                            }
                        }

                        // 추출한 선수정보를 DB에 저장

                        DatabaseHelper dbHelper = new DatabaseHelper();

                        StringBuffer sb = new StringBuffer();

                        // One row of scalar subqueries: cnt counts this player already stored at
                        // positionid -1 or above, so reserve rows at -2 are not counted; then the
                        // team's starter, bench and slot-0 counts, then slot 0's lx and ly from
                        // the position table.
                        sb.append("select\t");
                        sb.append("      (select count(1) from myteam_dtl where tid = ? and playerid = ? and positionid >= -1) cnt\t");
                        sb.append("    , (select count(*) from myteam_dtl where tid = ? and positionid >= 0) startingcnt \t");         // startingteam 인원수
                        sb.append("    , (select count(*) from myteam_dtl where tid = ? and positionid = -1) subcnt \t");               // 후보선수 인원수
                        sb.append("    , (select count(*) from myteam_dtl where tid = ? and positionid = 0) gkcnt ");              // 골키퍼 있는지 여부
                        sb.append("    , (select lx from position where positionid = 0) gklx   ");                                  // 골키퍼의 배치좌표
                        sb.append("    , (select ly from position where positionid = 0) gkly   ");

                        SQLiteDatabase db = dbHelper.openWithAttachments();
                        // Arguments follow the placeholder order: newTid, the player id, then
                        // newTid once for each of the three remaining count subqueries.
                        Cursor cursor = db.rawQuery(sb.toString(), new String[]{newTid, player.getPlayerId(), newTid, newTid, newTid });
                        // A SELECT without FROM yields exactly one row, so moveToFirst succeeds
                        // and the reads below are valid.
                        cursor.moveToFirst();

                        int cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
                        int startingCnt = cursor.getInt(cursor.getColumnIndex("startingcnt"));
                        int subCnt = cursor.getInt(cursor.getColumnIndex("subcnt"));
                        int gkCnt = cursor.getInt(cursor.getColumnIndex("gkcnt"));                                  // 골키퍼 있는지 여부
                        int gkLx = cursor.getInt(cursor.getColumnIndex("gklx"));                                    // 골키퍼의 배치좌표
                        int gkLy = cursor.getInt(cursor.getColumnIndex("gkly"));

                        cursor.close();

                        // cnt == 0 means this player id is not on the team yet at a starting or
                        // bench position; otherwise the player goes straight to the reserve list
                        // in the else branch at the end.
                        if (cnt == 0) {     // 같은 선수가 기존에 등록되지 않은 경우

                            // Finds the free slot nearest the player's position: the inner query
                            // drops position 1 and every positionid this team already uses, and
                            // min(abs(positionid - ?)) keeps the smallest distance. SQLite takes a
                            // bare column beside min() from the row holding that minimum, so
                            // positionid is the nearest slot; e.g. for position 14 with 14 taken
                            // and 15 free, the distance is 1 and slot 15 or another slot at
                            // distance 1 is returned.
                            sb.setLength(0);
                            sb.append("select\t");
                            sb.append("    positionid\t");
                            sb.append("    , lx\t");
                            sb.append("    , ly\t");
                            sb.append("from position\t");
                            sb.append("where positionid = (\t");
                            sb.append("    select positionid from (\t");
                            sb.append("        select\t");
                            sb.append("            positionid\t");
                            sb.append("            , min(abs(positionid - ?)) minval\t");
                            sb.append("        from\t");
                            sb.append("            position\t");
                            sb.append("        where\t");
                            sb.append("             positionid not in (\t");
                            sb.append("                        select\t");
                            sb.append("                              positionid\t");
                            sb.append("                        from\t");
                            sb.append("                            myteam_dtl\t");
                            sb.append("                        where\t");
                            sb.append("                             tid = ?    \t");
                            sb.append("             ) \t");
                            sb.append("             and positionid != 1\t");
                            sb.append("        )     \t");
                            sb.append("    )\t");

                            // Bound in order: the player's position, then newTid. For a bench
                            // player ("-1") the row only decides which branch runs; both branches
                            // then apply the same bench or reserve count.
                            Cursor cursor2 = dbHelper.openWithAttachments().rawQuery(sb.toString(), new String[]{player.getPosition(), newTid });
                            cursor2.moveToFirst();

                            // With every allowed position taken, the aggregate returns one NULL
                            // positionid, the outer equality matches nothing and the count is 0.
                            if (cursor2.getCount() > 0) { // 빈공간이 있으면 해당 좌표에 등록


                                sb.setLength(0);
                                sb.append("insert into myteam_dtl (tid, positionid, positionid2, lx, ly, level, str, season, spid, playerid, playername, sprintspeed, acceleration, finishing, shotpower, longshots, positioning, volleys, penalties, shortpassing, vision, crossing, longpassing, freekickaccuracy, curve, dribbling, ballcontrol, agility, balance, reactions, marking, standingtackle, interceptions, headingaccuracy, slidingtackle, strength, stamina, aggression, jumping, composure, gkdiving, gkhandling, gkkicking, gkreflexes, gkpositioning, photo, salary, participation1, participation2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

                                if ("-1".equals(player.getPosition())) { // 다른 후보선수 인원수가 7명이 채워져 있지 않은 경우 후보로 등록한다.

                                    // The count covers every negative positionid, reserves
                                    // included, so e.g. 5 bench rows plus 2 reserve rows give 7
                                    // and this player is stored at -2.
                                    Cursor cursor3 = dbHelper.openWithAttachments().rawQuery("select count(1) cnt from myteam_dtl where tid = ? and positionid < 0", new String[]{newTid});
                                    cursor3.moveToFirst();

                                    if (cursor3.getCount() > 0) {
                                        int subCnt2 = cursor3.getInt(cursor3.getColumnIndex("cnt"));

                                        int newPosition = -1;
                                        if (subCnt2 >= 7) // 후보선수 인원수가 7명이 채워져 있는 경우 예비(예비1,예비2..)로 등록한다.
                                            newPosition = -2;

                                        // Bench and reserve rows get lx and ly 0 and keep the
                                        // server's original position in positionid2; level is 4
                                        // and both participation columns are 2 in every insert in
                                        // this method.
                                        dbHelper.openWithAttachments().execSQL(sb.toString(), new Object[]{newTid, newPosition, player.getOriginalPosition(), 0, 0, 4, player.getStr(), player.getSeason(), player.getSpid(), player.getPlayerId(), player.getName(), player.getSprintSpeed(), player.getAcceleration(), player.getFinishing(), player.getShotPower(), player.getLongShots(), player.getPositioning(), player.getVolleys(), player.getPenalties(), player.getShortPassing(), player.getVision(), player.getCrossing(), player.getLongPassing(), player.getFreeKickAccuracy(), player.getCurve(), player.getDribbling(), player.getBallControl(), player.getAgility(), player.getBalance(), player.getReactions(), player.getMarking(), player.getStandingTackle(), player.getInterceptions(), player.getHeadingAccuracy(), player.getSlidingTackle(), player.getStrength(), player.getStamina(), player.getAggression(), player.getJumping(), player.getComposure(), player.getGkDiving(), player.getGkHandling(), player.getGkKicking(), player.getGkReflexes(), player.getGkPositioning(), player.getPhoto(), player.getSalary(), 2, 2});
                                    }

                                    cursor3.close();
                                }
                                else { // 스타팅 등록

                                    // Default placement: the nearest free slot and its lx and ly
                                    // from the position table.
                                    int newPosition = cursor2.getInt(cursor2.getColumnIndex("positionid"));
                                    int newLx = 0;
                                    int newLy = 0;

                                    // When ten starters are already stored and none holds slot 0,
                                    // this starter is forced into slot 0 with the coordinates read
                                    // earlier, whatever its own position, so the last starting
                                    // place goes to slot 0. The counts were read before this
                                    // player's insert but include players written earlier in this
                                    // response.
                                    if (startingCnt == 10 && gkCnt == 0) {
                                        newPosition = 0; // 0:골키퍼
                                        newLx = gkLx;
                                        newLy = gkLy;
                                    }
                                    else {
                                        newLx = cursor2.getInt(cursor2.getColumnIndex("lx"));
                                        newLy = cursor2.getInt(cursor2.getColumnIndex("ly"));
                                    }

                                    // Unlike the bench inserts, positionid2 here is the position
                                    // taken from the squad entry, so a starter placed at a
                                    // different slot keeps its requested position alongside.
                                    dbHelper.openWithAttachments().execSQL(sb.toString(), new Object[]{newTid, newPosition, player.getPosition(), newLx, newLy, 4, player.getStr(), player.getSeason(), player.getSpid(), player.getPlayerId(), player.getName(), player.getSprintSpeed(), player.getAcceleration(), player.getFinishing(), player.getShotPower(), player.getLongShots(), player.getPositioning(), player.getVolleys(), player.getPenalties(), player.getShortPassing(), player.getVision(), player.getCrossing(), player.getLongPassing(), player.getFreeKickAccuracy(), player.getCurve(), player.getDribbling(), player.getBallControl(), player.getAgility(), player.getBalance(), player.getReactions(), player.getMarking(), player.getStandingTackle(), player.getInterceptions(), player.getHeadingAccuracy(), player.getSlidingTackle(), player.getStrength(), player.getStamina(), player.getAggression(), player.getJumping(), player.getComposure(), player.getGkDiving(), player.getGkHandling(), player.getGkKicking(), player.getGkReflexes(), player.getGkPositioning(), player.getPhoto(), player.getSalary(), 2, 2});
                                }
                            }
                            else { // 빈자리가 없으면 후보 또는 예비(예비1,예비2..)로 등록

                                // Fallback when no allowed slot is free: the player is queued as
                                // bench or reserve under the same seven-row rule as above.
                                sb.setLength(0);
                                sb.append("select count(1) cnt from myteam_dtl where tid = ? and positionid < 0");

                                Cursor cursor3 = dbHelper.openWithAttachments().rawQuery(sb.toString(), new String[]{newTid});
                                cursor3.moveToFirst();

                                if (cursor3.getCount() > 0) {

                                    int subCnt2 = cursor3.getInt(cursor3.getColumnIndex("cnt"));

                                    int newPosition = -1;
                                    if (subCnt2 >= 7) { // 후보선수 인원수가 7명이 채워져 있는 경우 예비(예비1,예비2..)로 등록한다.
                                        newPosition = -2;
                                    }

                                    sb.setLength(0);
                                    sb.append("insert into myteam_dtl (tid, positionid, positionid2, lx, ly, level, str, season, spid, playerid, playername, sprintspeed, acceleration, finishing, shotpower, longshots, positioning, volleys, penalties, shortpassing, vision, crossing, longpassing, freekickaccuracy, curve, dribbling, ballcontrol, agility, balance, reactions, marking, standingtackle, interceptions, headingaccuracy, slidingtackle, strength, stamina, aggression, jumping, composure, gkdiving, gkhandling, gkkicking, gkreflexes, gkpositioning, photo, salary, participation1, participation2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

                                    dbHelper.openWithAttachments().execSQL(sb.toString(), new Object[]{newTid, newPosition, player.getOriginalPosition(), 0, 0, 4, player.getStr(), player.getSeason(), player.getSpid(), player.getPlayerId(), player.getName(), player.getSprintSpeed(), player.getAcceleration(), player.getFinishing(), player.getShotPower(), player.getLongShots(), player.getPositioning(), player.getVolleys(), player.getPenalties(), player.getShortPassing(), player.getVision(), player.getCrossing(), player.getLongPassing(), player.getFreeKickAccuracy(), player.getCurve(), player.getDribbling(), player.getBallControl(), player.getAgility(), player.getBalance(), player.getReactions(), player.getMarking(), player.getStandingTackle(), player.getInterceptions(), player.getHeadingAccuracy(), player.getSlidingTackle(), player.getStrength(), player.getStamina(), player.getAggression(), player.getJumping(), player.getComposure(), player.getGkDiving(), player.getGkHandling(), player.getGkKicking(), player.getGkReflexes(), player.getGkPositioning(), player.getPhoto(), player.getSalary(), 2, 2});
                                }

                                cursor3.close();
                            }

                            cursor2.close();
                        }
                        else { // 기존에 등록되어 있는 경우

                            // A player id already stored at -1 or above is added again as a
                            // reserve (-2) with coordinates 0, leaving the existing row untouched.
                            sb.setLength(0);
                            sb.append("insert into myteam_dtl (tid, positionid, positionid2, lx, ly, level, str, season, spid, playerid, playername, sprintspeed, acceleration, finishing, shotpower, longshots, positioning, volleys, penalties, shortpassing, vision, crossing, longpassing, freekickaccuracy, curve, dribbling, ballcontrol, agility, balance, reactions, marking, standingtackle, interceptions, headingaccuracy, slidingtackle, strength, stamina, aggression, jumping, composure, gkdiving, gkhandling, gkkicking, gkreflexes, gkpositioning, photo, salary, participation1, participation2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

                            dbHelper.openWithAttachments().execSQL(sb.toString(), new Object[]{newTid, -2, player.getPosition(), 0, 0, 4, player.getStr(), player.getSeason(), player.getSpid(), player.getPlayerId(), player.getName(), player.getSprintSpeed(), player.getAcceleration(), player.getFinishing(), player.getShotPower(), player.getLongShots(), player.getPositioning(), player.getVolleys(), player.getPenalties(), player.getShortPassing(), player.getVision(), player.getCrossing(), player.getLongPassing(), player.getFreeKickAccuracy(), player.getCurve(), player.getDribbling(), player.getBallControl(), player.getAgility(), player.getBalance(), player.getReactions(), player.getMarking(), player.getStandingTackle(), player.getInterceptions(), player.getHeadingAccuracy(), player.getSlidingTackle(), player.getStrength(), player.getStamina(), player.getAggression(), player.getJumping(), player.getComposure(), player.getGkDiving(), player.getGkHandling(), player.getGkKicking(), player.getGkReflexes(), player.getGkPositioning(), player.getPhoto(), player.getSalary(), 2, 2});
                        }

                        // A new DatabaseHelper is created and closed for every player in the
                        // response.
                        dbHelper.close();
                    }

                    // Shown once, after every returned player has been processed.
                    PlayerViewUtil.showToast(getString(R.string.team27));
                }
                catch(Exception e){
                    // Any exception while parsing or writing, such as a key missing from a record,
                    // ends the loop at that player and shows the network error message instead of
                    // the success toast.
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                    e.printStackTrace();
                }
                finally {

                    // Runs after the early return above as well as after success and failure.
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    /**
     * Builds the pitch for the current screen: sizes groundLayout, computes slotBounds from the
     * content area, adds one slot view per row, then resolves each in-range squad entry's name,
     * season and lx/ly and schedules showPlayerIcons. Needs idNameMap filled and a laid-out
     * scrollView, which is why it runs from the name request's response after window focus.
     */
    private void setupPitchLayout() {

        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        groundLayout = (RelativeLayout) findViewById(R.id.ground);

        // The status, tactics and status text views of this layout are hidden on this screen.
        findViewById(R.id.status).setVisibility(View.GONE);
        findViewById(R.id.personal_tactics).setVisibility(View.GONE);
        findViewById(R.id.statusTxt).setVisibility(View.GONE);

        // The pitch is 1.5 times the screen width but no taller than the scroll view, e.g. width
        // 1080 gives 1620, reduced to 1500 if the scroll view is 1500 high.
        int screenHeight = (int)(screenWidth * 1.5);
        if (screenHeight > scrollView.getHeight()) {
            screenHeight = scrollView.getHeight();
        }

        ViewGroup.LayoutParams layoutParams = groundLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        groundLayout.setLayoutParams(layoutParams);

        int groundWidth = groundLayout.getWidth();

        ableLayout = (RelativeLayout)findViewById(R.id.ablelayout);
        ableLayout.setClickable(false);
        ableLayout.setFocusable(false);
        // ableLayout receives the same percentOf(width, 6) and percentOf(height, 16) values that
        // become marginX and marginY below.
        ableLayout.setLayoutParams(PlayerViewUtil.createLayoutParams(screenWidth, screenHeight, PlayerViewUtil.percentOf(screenWidth, 6), PlayerViewUtil.percentOf(screenHeight, 16), PlayerViewUtil.percentOf(screenWidth, 6), PlayerViewUtil.percentOf(screenHeight, 16)));    // 선수단 편성창 만들기

        marginX = PlayerViewUtil.percentOf(screenWidth, 6);
        marginY = PlayerViewUtil.percentOf(screenHeight, 16);

        // e.g. with screenWidth 1080 and marginX 65, contentWidth is 1080 - 130 = 950.
        contentWidth = screenWidth - marginX*2;
        contentHeight = screenHeight - marginY*2;

        // Five columns: squadW1 is a fifth of the width, and the narrower rows split their middle
        // three columns into squadW2, squadW3, squadW2, which add up to 3 * squadW1 because 2*(W1
        // - W1/7) + W1 + 2*(W1/7) = 3*W1. With contentWidth 950: W1 = 190, W1/7 = 27, W2 = 163, W3
        // = 244, and 190 + 163 + 244 + 163 + 190 = 950.
        int squadW1 = (contentWidth/5);
        int squadW2 = (squadW1 - squadW1/7);
        int squadW3 = (squadW1 + squadW1/7*2);

        // Heights are multiples of squadH1: squadH2 is one row band, squadH4 twice that, and
        // squadH3 sits between them for two side slots.
        int squadH1 = (PlayerViewUtil.percentOf(contentHeight, 5));
        int squadH2 = (squadH1*3);
        int squadH3 = (squadH1*4);
        // In slotBounds below, rows 1, 3, 4, 6 and 7 have a height of contentHeight minus their
        // top offset, so each ends exactly at the bottom of the content area.
        int squadH4 = (squadH1*6);

        // 포지션별 배치영역 {넓이, 높이, 왼쪽 좌표, 위쪽 좌표}
        slotBounds = new int[][]{
                {0, 0, 0, 0},
                { squadW1, (contentHeight-(squadH4*3+6)), marginX + squadW1*2 + 2, marginY + squadH4 * 3 + 6 },
                { squadW1, (squadH3), marginX + squadW1*4 + 4, marginY + squadH4*2 + 4 },

                { squadW1, (contentHeight-(squadH4*2 + squadH3 + 4)), marginX + squadW1*4 + 4, marginY + squadH4*2 + squadH3 + 4},
                { squadW1, (contentHeight-(squadH4*2 + squadH2 + 5)), marginX + squadW1*3 + 3, marginY + squadH4*2 + squadH2 + 5 },
                { squadW1, (squadH2), marginX + squadW1*2 + 2, marginY + squadH4*2 + squadH2 + 5},
                { squadW1, (contentHeight-(squadH4*2 + squadH2 + 5)), marginX + squadW1 + 1, marginY + squadH4*2 + squadH2 + 5 },
                { squadW1, (contentHeight-(squadH4*2 + squadH3 + 4)), marginX+0, marginY + squadH4*2 + squadH3 + 4},
                { squadW1, (squadH3), marginX+0, marginY + squadH4*2 + 4},

                { squadW2, (squadH2), marginX + squadW2 + squadW3 + squadW1 + 3, marginY + squadH4*2 + 4 },
                { squadW3, (squadH2), marginX + squadW1 + squadW2 + 2, marginY + squadH4*2 + 4},
                { squadW2, (squadH2), marginX + squadW1 + 1, marginY + squadH4*2 + 4},

                { squadW1, (squadH4), marginX + squadW1*4 + 4, marginY + squadH4 + 2},

                { squadW2, (squadH2), marginX + squadW2 + squadW3 + squadW1 + 3, marginY + squadH2*3 + 3},
                { squadW3, (squadH2), marginX + squadW1 + squadW2 + 2, marginY + squadH2*3 + 3},
                { squadW2, (squadH2), marginX + squadW1 + 1, marginY + squadH2*3 + 3},
                { squadW1, (squadH4), marginX + 0, marginY + squadH4 + 2},

                { squadW2, (squadH2), marginX + squadW2 + squadW3 + squadW1 + 3, marginY + squadH4 + 2},
                { squadW3, (squadH2), marginX + squadW1 + squadW2 + 2, marginY + squadH4 + 2},
                { squadW2, (squadH2), marginX + squadW1 + 1, marginY + squadH4 + 2},

                { squadW2, (squadH2), marginX + squadW2 + squadW3 + squadW1 + 3, marginY + squadH2 + 1},
                { squadW3, (squadH2), marginX + squadW1 + squadW2 + 2, marginY + squadH2 + 1},
                { squadW2, (squadH2), marginX + squadW1 + 1, marginY + squadH2 + 1},

                { squadW1, (squadH4), marginX + squadW1*4 + 4, marginY},
                { squadW2, (squadH2), marginX + squadW2 + squadW3 + squadW1 + 3, marginY },
                { squadW3, (squadH2), marginX + squadW1 + squadW2 + 2, marginY },
                { squadW2, (squadH2), marginX + squadW1 + 1, marginY },
                { squadW1, (squadH4), marginX + 0, marginY }
        };

        // Row i of slotBounds is the area for position i; row 0 is all zeros, so position 0 has no
        // sized area. Bands start at marginY, marginY+H2+1, marginY+H4+2, marginY+3*H2+3 and
        // marginY+2*H4+4, the added pixels leaving one-pixel gaps, as the column lefts do; rows
        // 12, 16, 23 and 27 are side slots spanning two bands with height squadH4.
        slotLayouts = new RelativeLayout[slotBounds.length];

        for (int i = 0; i < slotBounds.length; i++) {

            slotLayouts[i] = new RelativeLayout(this);
            // Each slot view takes its row's width, height, left and top; the lefts and tops
            // already include marginX and marginY because they are groundLayout coordinates.
            slotLayouts[i].setLayoutParams(PlayerViewUtil.createLayoutParams(slotBounds[i][0], slotBounds[i][1], slotBounds[i][2], slotBounds[i][3], 0, 0));
            slotLayouts[i].setBackgroundResource(R.color.squad_chg_shadow2);
            slotLayouts[i].setClickable(false);
            slotLayouts[i].setFocusable(false);
            slotLayouts[i].setVisibility(View.INVISIBLE);
            groundLayout.addView(slotLayouts[i]);
        }

        try {

            StringBuffer sb = new StringBuffer();
            List<String> args = new ArrayList<>();
            // Only entries with position 0 to 27 become rows; bench entries are skipped and not
            // drawn.
            for (int i = 0; i < squadArray.length(); i++) {

                JSONObject item = squadArray.getJSONObject(i);

                String spid = item.getString("spid");
                int position = item.getInt("position");
                String str = item.getString("str");

                // spid must be numeric: a value parseInt rejects throws, and the outer catch then
                // abandons every icon.
                int idx = Integer.parseInt(spid);

                // Integer division keeps the digits above the last six, e.g. spid 101000123 gives
                // season 101.
                String season = String.valueOf(idx/1000000);
                // optString does not throw for an id absent from idNameMap, so an unknown player
                // still gets an icon.
                String playername = idNameMap.optString(spid);

                if (position >= 0 && position < 28) {

                    // Each entry becomes one SELECT of bound values joined by UNION ALL, forming
                    // an inline table of spid, position, str, name and season; args receives five
                    // values per entry in the same order as the placeholders.
                    if(sb.length() > 0) {

                        sb.append("UNION ALL ");
                    }

                    sb.append("SELECT ? as spid, ? as position, ? as str, ? as name, ? as season\n");
                    args.add(spid);
                    args.add(String.valueOf(position));
                    args.add(str);
                    args.add(playername);
                    args.add(season);
                }
            }

            // With no in-range entries there is nothing to query; players stays null and no icons
            // appear.
            if (args.isEmpty()) return;

            DatabaseHelper dbHelper = new DatabaseHelper();
            // Each inline row looks up its position name and lx/ly in the position table through
            // scalar subqueries; positionid repeats the position column for the reader below.
            String sql = "select\n" +
                    "  a.*\n" +
                    "  , a.position as positionid\n" +
                    "  , (select positionname from position where positionid = a.position) positionname\n" +
                    "  , (select lx from position where positionid = a.position) lx\n" +
                    "  , (select ly from position where positionid = a.position) ly\n" +
                    "from ( \n" +
                    "  SELECT spid, position, str, name, season\n" +
                    "  from (\n" +
                    sb.toString() +
                    "   ) t\n" +
                    "  ) a   \n";

            Cursor cursor =  dbHelper.openWithAttachments().rawQuery(sql, args.toArray(new String[0]));
            try {
            cursor.moveToFirst();

            // The lookups are scalar subqueries rather than joins, so one cursor row comes back
            // per inline row.
            if (cursor.getCount() > 0) {

                players = new ArrayList<>();
                do{

                    PlayerInfo player = new PlayerInfo();
                    player.setSpid(cursor.getString(cursor.getColumnIndex("spid")));
                    player.setStr(cursor.getInt(cursor.getColumnIndex("str")));
                    player.setName(cursor.getString(cursor.getColumnIndex("name")));
                    player.setSeason(cursor.getString(cursor.getColumnIndex("season")));
                    player.setLx(cursor.getInt(cursor.getColumnIndex("lx")));
                    player.setLy(cursor.getInt(cursor.getColumnIndex("ly")));
                    player.setPosition(cursor.getString(cursor.getColumnIndex("positionid")));

                    players.add(player);
                } while (cursor.moveToNext());

                // Icon creation is posted to the UI thread because it adds views to groundLayout.
                runOnUiThread(() -> showPlayerIcons());
            }
            } finally {
                // Cursor and helper are closed even if reading a row throws.
                cursor.close();
                dbHelper.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readStatusBarHeight() {

        int statusBarHeight = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Reads the squad and toolbar title from the launching intent and creates the empty id/name
     * lists that the dialog methods fill. finish() only schedules the close and execution
     * continues, so the list fields are created on every path.
     */
    private void initFromIntent() {

        Intent intent = getIntent();
        String val = intent.getStringExtra("playerArray");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is the usersearch22 format string filled with the playerName extra.
        toolbar.setTitle(getString(R.string.usersearch22, intent.getStringExtra("playerName")));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            squadArray = new JSONArray(val);
        } catch (JSONException e) {
            PlayerViewUtil.showToast(getString(R.string.usersearch14));
            finish();
        }

        leagueIds = new ArrayList<>();
        leagueNames = new ArrayList<>();
        teamIds = new ArrayList<>();
        teamNames = new ArrayList<>();

        // An empty or unparsed squad closes the screen, since setupPitchLayout and saveTeamPlayers
        // iterate squadArray.
        if(squadArray == null || squadArray.length() == 0){

            PlayerViewUtil.showToast(getString(R.string.usersearch25));
            finish();
        }
    }

    /**
     * Creates one icon per entry of players, filling name, season badge, str badge and photo,
     * colouring it by position and adding it to groundLayout; placement is deferred to
     * positionIcon so the measured icon size can be used to centre it.
     */
    private void showPlayerIcons() {

        playerIcons = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < players.size(); i++) {

            PlayerInfo player = players.get(i);
            // Inflated without a parent, so its real layout params are set later by positionIcon.
            RelativeLayout playerIcon = (RelativeLayout) inflater.inflate(R.layout.layout_playericon, null);
            playerIcons.add(playerIcon);
            // The PlayerInfo is stored as the view's tag so the icon carries its player.
            playerIcon.setTag(player);

            // The season badge image comes from the season_url string resource formatted with the
            // player's season.
            Picasso.get().load(App.getAppContext().getString(R.string.season_url, player.getSeason())).into((ImageView) playerIcon.findViewById(R.id.season));

            // 레벨 표시 숨김
            playerIcon.findViewById(R.id.level).setVisibility(View.GONE);
            ((TextView) playerIcon.findViewById(R.id.picon_playername)).setText(player.getName());

            // str picks the badge colours: 2 to 4 use str2, 5 to 7 str5, 8 to 10 str8, and any
            // other value, 0 and 1 included, keeps the str1 defaults.
            int backgroundColor = R.drawable.str1;
            int textColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str1t);

            if(player.getStr() == 2 || player.getStr() == 3 || player.getStr() == 4) {
                backgroundColor = R.drawable.str2;
                textColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str2t);
            }
            else if(player.getStr() == 5 || player.getStr() == 6 || player.getStr() == 7) {
                backgroundColor = R.drawable.str5;
                textColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str5t);
            }
            else if(player.getStr() == 8 || player.getStr() == 9 || player.getStr() == 10) {
                backgroundColor = R.drawable.str8;
                textColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str8t);
            }

            ((TextView)playerIcon.findViewById(R.id.str)).setText(getString(R.string.team13, "" + player.getStr()));
            ((TextView)playerIcon.findViewById(R.id.str)).setBackgroundResource(backgroundColor);
            ((TextView)playerIcon.findViewById(R.id.str)).setTextColor(textColor);

            CircleImageView playerImage2 = (CircleImageView) playerIcon.findViewById(R.id.picon_playericon);
            ViewGroup.LayoutParams layoutParams = playerImage2.getLayoutParams();
            // The photo is made square, percentOf(screenWidth, 11) on each side, so it scales with
            // the screen.
            layoutParams.height = layoutParams.width = PlayerViewUtil.percentOf(screenWidth, 11);
            playerImage2.setLayoutParams(layoutParams);

            final TextView formation3 = (TextView) playerIcon.findViewById(R.id.formation);
            // The position string came from the positionid column in setupPitchLayout, where it
            // lies between 0 and 27, so parseInt succeeds.
            final int position = Integer.parseInt(player.getPosition());
            PlayerViewUtil.loadPlayerImage(this, playerImage2, player.getSpid());
            // Border and label colour by slot: 0 uses R.color.GK, 1 to 8 R.color.DF, 9 to 19
            // R.color.MF, 20 and above R.color.FW.
            int bid = (position == 0) ? R.color.GK : (position < 9) ? R.color.DF : (position < 20) ? R.color.MF : R.color.FW;
            int color = PlayerViewUtil.getColorCompat(this, bid);
            playerImage2.setBorderColor(color);
            formation3.setTextColor(color);
            // Tapping an icon opens the player detail screen for that player's spid.
            playerIcon.setOnClickListener(v -> openPlayerInfo(player, v));

            formation3.setText(PlayerViewUtil.getPositionName(position));
            playerIcon.findViewById(R.id.layout_info1).setVisibility(View.VISIBLE);
            groundLayout.addView(playerIcon);

            // post delays placement until the icon has been added and laid out, so getWidth and
            // getHeight in positionIcon return its real size rather than 0.
            playerIcon.post(() -> positionIcon(playerIcon, player));
        }

        PlayerViewUtil.showToast(getString(R.string.usersearch24));
    }

    /**
     * Only the spid is passed on, and the detail screen opens with no transition animation.
     */
    private void openPlayerInfo(PlayerInfo player, View v) {

        Intent intent = new Intent(this, PlayerInfoActivity.class);
        intent.putExtra("spid", player.getSpid());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Centres the icon on the player's coordinates: lx and ly are scaled to the content size by
     * scaleBy1040, half the icon's size is subtracted so that point lands in the middle, and the
     * margins shift it into groundLayout coordinates. With marginX 65 and an icon 120 wide, a
     * scaled x of 475 gives a left edge of 475 - 60 + 65 = 480.
     */
    private void positionIcon(RelativeLayout playerIcon, PlayerInfo player) {

        int w = playerIcon.getWidth();
        int h = playerIcon.getHeight();
        playerIcon.setLayoutParams(PlayerViewUtil.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, PlayerViewUtil.scaleBy1040(contentWidth, player.getLx()) - w / 2 + marginX, PlayerViewUtil.scaleBy1040(contentHeight, player.getLy()) - h / 2 + marginY, 0, 0));   // 선수단 편성창에 선수icon을 붙이기
        playerIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 팀 생성 처리
     */
    private void createTeam(EditText dialogBox, AlertDialog dialog, View keypad) {

        // Team index 0 is refused with a centred toast and the dialog stays open, because the
        // positive button's click arrives here instead of dismissing the dialog.
        if(teamSpinner.getSelectedItemPosition() == 0) {

            Toast toast = Toast.makeText(this, getString(R.string.team03), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        DatabaseHelper dbHelper = new DatabaseHelper();
        // Next team id: MAX(TID)+1, or COUNT(1) = 0 when the table is empty and MAX is NULL; e.g.
        // existing TIDs 0 to 4 give 5. ORDERSEQ in the insert below is chosen the same way.
        Cursor cursor = dbHelper.openWithAttachments().rawQuery("SELECT IFNULL(MAX(TID)+1, COUNT(1)) tid FROM MYTEAM", null);
        cursor.moveToFirst();

        int newTid = -1;
        // The aggregate query returns a single row, so one value is read; -1 would remain only if
        // no row came back.
        if (cursor.getCount() > 0) {

            do {

                newTid = cursor.getInt(cursor.getColumnIndex("tid"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        // Team id and name come from the team lists at the team spinner's index, the league name
        // from the league list at the league spinner's index, and the custom name from the dialog
        // text; FW, MF and DF start as '0'.
        dbHelper.openWithAttachments().execSQL("INSERT INTO MYTEAM (TID, TEAMID, TEAMNAME, LEAGUENAME, FW, MF, DF, ORDERSEQ, myteamname) VALUES (?, ?, ?, ?, '0', '0', '0', (SELECT IFNULL(MAX(ORDERSEQ)+1, COUNT(1)) FROM MYTEAM), ?);", new Object[]{newTid, teamIds.get(teamSpinner.getSelectedItemPosition()), teamNames.get(teamSpinner.getSelectedItemPosition()), leagueNames.get(leagueSpinner.getSelectedItemPosition()), dialogBox.getText().toString()});
        dbHelper.close();

        List<String> list = new ArrayList<>();
        try {
            for (int i = 0; i < squadArray.length(); i++) {

                JSONObject item = squadArray.getJSONObject(i);
                int position = item.getInt("position");

                if (position >= 0 && position < 28) {

                    String spid = item.getString("spid");
                    list.add(spid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The MYTEAM row already exists here, so the myteam_dtl rows written by saveTeamPlayers
        // attach to it through tid.
        saveTeamPlayers(String.valueOf(newTid));
        // Dismissal does not wait for the asynchronous player save; that request shows its own
        // loading dialog and result toast.
        dialog.dismiss();
    }

    /**
     * Replaces the positive button's click handling once the dialog is shown, so a refusal in
     * createTeam leaves the dialog open instead of the default automatic dismissal.
     */
    private void bindCreateButton(AlertDialog dialog, EditText dialogBox, DialogInterface dialogInterface) {

        // getButton returns the button only after the dialog has been shown, hence the call from
        // the show listener.
        Button createBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        createBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View keypad) {

                createTeam(dialogBox, dialog, keypad);
            }
        });
    }

    /**
     * 팀 생성하기 팝업창을 보여준다.
     */
    private void showCreateTeamDialog() {

        // Builds the team-creation dialog and fetches the league list first; the dialog is shown
        // only after that list has filled the league spinner.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.include_dialog_team, null);
        leagueSpinner = (Spinner) dialogView.findViewById(R.id.league);
        teamSpinner = (Spinner) dialogView.findViewById(R.id.team);
        final EditText dialogBox = (EditText) dialogView.findViewById(R.id.teamname);

        // Clearing keeps repeated openings from appending a second copy of the leagues or keeping
        // a previous league's teams.
        leagueIds.clear();
        leagueNames.clear();
        teamIds.clear();
        teamNames.clear();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

        // The colour is masked to its low 24 bits to drop alpha, e.g. 0xFF123456 becomes "123456",
        // then used in a font tag rendered by Html.fromHtml.
        String hexColor = Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0xffffff);
        String title = "<font color='#" + hexColor + "'>" + getString(R.string.usersearch23) + "</font>";

        dialog.setTitle(Html.fromHtml(title));
        dialog.setView(dialogView);
        dialog.setNegativeButton(getString(R.string.comm03), (d, which) -> d.cancel());
        // No listener here: bindCreateButton installs the click handling after the dialog is
        // shown.
        dialog.setPositiveButton(getString(R.string.comm46), null);

        AlertDialog dialog2 = dialog.create();
        dialog2.setOnShowListener(dialog1 -> bindCreateButton(dialog2, dialogBox, dialog1));

        Call<ResponseBody> eventCall = CryptoHelper.createDataClient().create(PlayerApi.class).getLeagueList(CryptoHelper.encryptAes(""));
        LoadingDialog.showLoadingDialog(this);
        eventCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    JSONObject json = new JSONObject(response.body().string());
                    if (PlayerViewUtil.handleErrorResponse(json)) return;

                    JSONArray jsonArray = json.getJSONArray("r0");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject leagueObj = jsonArray.getJSONObject(i);
                        // r0 of each element is kept as the league id and r1 as its display name,
                        // at the same index.
                        leagueIds.add(leagueObj.getString("r0"));
                        leagueNames.add(leagueObj.getString("r1"));
                    }

                    ArrayAdapter adapter = new ArrayAdapter<>(FormationViewerActivity.this, R.layout.item_spinner, leagueNames);
                    adapter.setDropDownViewResource(R.layout.item_spinner);
                    leagueSpinner.setAdapter(adapter);
                    // Selecting a league calls onItemSelected, which loads that league's teams
                    // into teamSpinner.
                    leagueSpinner.setOnItemSelectedListener(FormationViewerActivity.this);
                    PlayerViewUtil.clearSpinner(leagueSpinner, 6);

                    // Shown only after a successful response; on any error the user sees the
                    // network message and no dialog.
                    dialog2.show();
                } catch (Exception e) {
                    Log.d("debug", Log.getStackTraceString(e));
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                }
                finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    /**
     * Only parses the intent here; pitch layout waits for onWindowFocusChanged because it needs
     * the scroll view's measured height.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formation);

        initAds2();

        initFromIntent();
    }

    /**
     * By position in menu_formation, item 1 is hidden and item 2 shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_formation, menu);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(true);
        return true;
    }

    /**
     * Reacts only to the league spinner. Index 0 loads no teams and gives the team spinner a
     * single placeholder with an empty id; any other index requests the teams for the league id at
     * that index.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if(parent == leagueSpinner) {

            if(position == 0) {

                teamIds.clear();
                teamNames.clear();

                // The placeholder takes index 0, which createTeam refuses.
                teamIds.add("");
                teamNames.add("-");

                ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.item_spinner, teamNames);
                adapter.setDropDownViewResource(R.layout.item_spinner);
                teamSpinner.setAdapter(adapter);
                PlayerViewUtil.clearSpinner(teamSpinner, 0);
            } else {

                // The league id at the chosen index is encrypted as the request value.
                final Call<ResponseBody> eventCall = CryptoHelper.createDataClient().create(PlayerApi.class).getTeamList(CryptoHelper.encryptAes(leagueIds.get(position)));
                LoadingDialog.showLoadingDialog(this);
                eventCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {

                            JSONObject json = new JSONObject(response.body().string());
                            if (PlayerViewUtil.handleErrorResponse(json)) return;

                            JSONArray jsonArray = json.getJSONArray("r0");

                            // Team lists are cleared only once a valid response arrives, so after
                            // a failed request the previous league's teams stay in the spinner.
                            teamIds.clear();
                            teamNames.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject teamObj = jsonArray.getJSONObject(i);
                                teamIds.add(teamObj.getString("r0"));
                                teamNames.add(teamObj.getString("r1"));
                            }

                            ArrayAdapter adapter = new ArrayAdapter<>(FormationViewerActivity.this, R.layout.item_spinner, teamNames);
                            adapter.setDropDownViewResource(R.layout.item_spinner);
                            teamSpinner.setAdapter(adapter);
                            PlayerViewUtil.clearSpinner(teamSpinner, 0);
                        } catch (Exception e) {

                            Log.d("debug", Log.getStackTraceString(e));
                            PlayerViewUtil.showNetworkError();
                            Log.e("error", Log.getStackTraceString(e));
                        }
                        finally {
                            LoadingDialog.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        PlayerViewUtil.showNetworkError();
                        LoadingDialog.dismissLoadingDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * action_save opens the team dialog; the up arrow behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.action_save: {

                showCreateTeamDialog();
                return true;
            }
            case android.R.id.home: {

                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads data the first time the window has focus, when views have been measured: fetches the
     * id/name list, fills idNameMap, then calls setupPitchLayout. A failed request or an
     * unreadable response closes the screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && !dataLoaded) {

            LoadingDialog.showLoadingDialog(this);
            readStatusBarHeight();
            // The static client's getSpid response is parsed as a JSON array of objects carrying a
            // numeric id and a name.
            RetrofitClientFactory.createStaticClient().create(NexonApi.class).getSpid().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        JSONArray jsonArray = new JSONArray(response.body().string());
                        idNameMap = new JSONObject();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject item = jsonArray.getJSONObject(i);
                            // Ids are stored as strings so setupPitchLayout can look them up with
                            // the spid string from the squad.
                            idNameMap.put(String.valueOf(item.getInt("id")), item.getString("name"));
                        }

                        // Layout starts only after idNameMap is complete, since it reads player
                        // names from it.
                        setupPitchLayout();
                    }
                    catch (Exception e) {
                        PlayerViewUtil.showNetworkError();
                        e.printStackTrace();
                        finish();
                    }
                    finally {

                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    PlayerViewUtil.showNetworkError();
                    t.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                    finish();
                }
            });

            // Set before the response arrives, so a focus change during loading does not queue a
            // second request.
            dataLoaded = true;
        }
    }
}
