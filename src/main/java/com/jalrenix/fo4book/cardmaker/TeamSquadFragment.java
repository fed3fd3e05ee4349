/*
 * Shows and edits one saved squad inside TeamInfoActivity: a ListView with a header of team
 * details and a footer, backed by the players list that TeamSquadAdapter renders. Squad rows live
 * in the local SQLite tables MYTEAM and MYTEAM_DTL; reloadTeamData rereads them, recomputes line
 * averages and the formation string, and resets the battle-point and team-color header state.
 * Players picked in SearchActivity come back through onActivityResult, are fetched from PlayerApi,
 * and are placed in starting, bench or reserve positions before a reload. Options-menu actions
 * copy the team under a new id, open FormationActivity, or set str and level for all players.
 * Network arguments pass through CryptoHelper.encryptAes, and a LoadingDialog stays up until each
 * callback finishes.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.FormationActivity;
import com.jalrenix.fo4book.activity.SearchActivity;
import com.jalrenix.fo4book.activity.TeamInfoActivity;
import com.jalrenix.fo4book.adapter.TeamSquadAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate creates players, onCreateView inflates rootView, listView and
 * addButton, and onActivityCreated builds the adapter and header views that reloadTeamData,
 * updateFormationSummary and the click handlers touch, so those methods assume onActivityCreated
 * has run.
 */
public class TeamSquadFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for SearchActivity; onActivityResult only adds players when this code comes
     * back with RESULT_OK and a keyArray extra.
     */
    private static final int REQUEST_CODE_ADD_PLAYER = 3;
    /**
     * Request code for FormationActivity; any result with this code triggers a reload, whatever
     * the result code.
     */
    private static final int REQUEST_CODE_FORMATION = 2;

    /**
     * Set in onCreateView; it carries the header and footer added in onActivityCreated, so its
     * list positions include the header row.
     */
    ListView listView;

    /**
     * Header inflated in onActivityCreated; it holds the team emblem, names, line summary,
     * formation text, battle-point button and team-color controls.
     */
    LinearLayout headerView;
    RelativeLayout footerView;

    /**
     * Root of tab_teamsquad; reloadTeamData makes it visible each time it runs.
     */
    View rootView;
    FloatingActionButton addButton;
    TextView footerText;
    ImageView emblemView;
    TextView teamNameText;
    TextView leagueNameText;
    TextView teamStatusText;
    TextView formationText;

    /**
     * Hidden while a battle-point request is made and shown again by reloadTeamData; together with
     * totalBp this stops repeated requests for the same squad.
     */
    CardView bpButton;
    TextView totalBpText;

    /**
     * teamColorButton is hidden once a squad preview is submitted; teamColorLayout is only shown
     * by showInfoTabs and is hidden again on every reload.
     */
    CardView teamColorButton;
    LinearLayout teamColorLayout;
    /**
     * These three buttons carry JSONObject tags set in showInfoTabs; onClick casts the tag and
     * passes it to showTeamColorList.
     */
    LinearLayout affiliationButton;
    LinearLayout enhanceButton;
    LinearLayout featureButton;
    TextView affiliationCountText;
    TextView enhanceCountText;
    TextView featureCountText;

    /**
     * Assigned from the create-team dialog's view each time showCreateTeamDialog runs, so the
     * callbacks read the spinners of the latest dialog.
     */
    Spinner leagueSpinner;
    Spinner teamSpinner;
    /**
     * Host activity captured in onAttach; getHostActivity falls back to it when getActivity
     * returns null, as it does once the fragment is detached.
     */
    Activity activity = null;

    /**
     * Created in onCreate and passed to TeamSquadAdapter; this fragment clears and refills the
     * same list instance in reloadTeamData and then calls notifyDataSetChanged.
     */
    List<PlayerInfo> players;
    /**
     * Parallel lists for the create-team dialog: index i of leagueIds matches index i of
     * leagueNames and the league spinner position, and the same holds for the team lists. They are
     * created in onActivityCreated and cleared at the start of each dialog.
     */
    List<String> leagueIds;
    List<String> leagueNames;
    List<String> teamIds;
    List<String> teamNames;

    /**
     * Sum of the battle points returned for the current squad; 0 means not fetched yet, which is
     * the only state in which fetchBattlePoints sends a request. reloadTeamData resets it to 0.
     */
    long totalBp = 0;

    /**
     * Renders players; it receives this fragment as its last constructor argument.
     */
    TeamSquadAdapter squadAdapter;


    /**
     * Fetches details for the chosen spids in one request, inserts one MYTEAM_DTL row per returned
     * player into the current team, then reloads. A player whose playerid is already a starter or
     * substitute goes to reserve (-2). Otherwise the nearest free position is used while fewer
     * than 11 start, then the bench (-1) while fewer than 7 sit there, then reserve. If no free
     * position remains, the count of rows below 0 decides between -1 and -2.
     */
    private void addPlayersToTeam(String[] spids) {
        // Joins the ids with ':' and no trailing separator, e.g. {"101", "202"} becomes "101:202".
        String targetSpid = "";

        for (int i = 0; i<spids.length; i++) {
            String spid = spids[i];

            if ( i > 0) {
                targetSpid += ":";
            }
            targetSpid += spid;
        }

        // The joined id string is encrypted with CryptoHelper.encryptAes before being sent through
        // getPlayerInfoList.
        PlayerApi playerApi = CryptoHelper.createDataClient().create(PlayerApi.class);
        Call<ResponseBody> call = playerApi.getPlayerInfoList(CryptoHelper.encryptAes(targetSpid));
        // Shown before enqueue and dismissed in the finally block or in onFailure, so both
        // callback paths close it.
        LoadingDialog.showLoadingDialog(getHostActivity());

        call.enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body throws here; the catch below turns any exception into a
                    // network-error message.
                    JSONObject mainJson = new JSONObject(response.body().string());

                    // Proceeds only when PlayerViewUtil.handleErrorResponse returns false;
                    // otherwise nothing is inserted and no reload happens.
                    if (PlayerViewUtil.handleErrorResponse(mainJson) == false) {
                        JSONArray contentArray = mainJson.getJSONArray("r0");
                        // The host must be a TeamInfoActivity; the cast fails for any other
                        // activity and falls into the catch.
                        String teamId = ((TeamInfoActivity)getHostActivity()).getTeamId();

                        for ( int i=0; i<contentArray.length(); i++ ) {
                            JSONObject item = contentArray.getJSONObject(i);
                            PlayerInfo playerInfo = new PlayerInfo(item);

                            // A helper is created and closed per returned player, so each player's
                            // counts see the rows inserted for earlier players in the same batch.
                            DatabaseHelper helper = new DatabaseHelper();
                            StringBuffer query = new StringBuffer();
                            // One-row summary: cnt counts rows with this playerid that are
                            // starters or bench (positionid >= -1, reserves excluded), startingcnt
                            // counts positions 0 and up, subcnt counts the bench (-1), gkcnt
                            // counts position 0, and gklx/gkly are the coordinates of position 0
                            // in the position table. The bind order teamId, playerId, teamId,
                            // teamId, teamId follows the placeholders.
                            query.append("select\t");
                            query.append("      (select count(1) from myteam_dtl where tid = ? and playerid = ? and positionid >= -1) cnt\t");
                            query.append("    , (select count(*) from myteam_dtl where tid = ? and positionid >= 0) startingcnt \t");
                            query.append("    , (select count(*) from myteam_dtl where tid = ? and positionid = -1) subcnt \t");
                            query.append("    , (select count(*) from myteam_dtl where tid = ? and positionid = 0) gkcnt ");
                            query.append("    , (select lx from position where positionid = 0) gklx   ");
                            query.append("    , (select ly from position where positionid = 0) gkly   ");

                            SQLiteDatabase db = helper.openWithAttachments();
                            Cursor c = db.rawQuery(query.toString(), new String[]{ teamId, playerInfo.getPlayerId(), teamId, teamId, teamId });
                            // A select made only of scalar subqueries yields exactly one row, so
                            // moveToFirst lands on it without a count check.
                            c.moveToFirst();

                            int cnt = c.getInt(c.getColumnIndex("cnt"));
                            int startingcnt = c.getInt(c.getColumnIndex("startingcnt"));
                            int subcnt = c.getInt(c.getColumnIndex("subcnt"));
                            int gkcnt = c.getInt(c.getColumnIndex("gkcnt"));
                            int gklx = c.getInt(c.getColumnIndex("gklx"));
                            int gkly = c.getInt(c.getColumnIndex("gkly"));
                            // All six values are read into locals before closing, and gklx/gkly
                            // may be overwritten later as the coordinates for the insert.
                            c.close();

                            // cnt is 0 when this playerid is not yet a starter or substitute in
                            // the team; a reserve copy (-2) is not counted, so a second copy can
                            // still be placed normally.
                            if ( cnt == 0 ) {

                                // Finds the free position closest to the player's own position:
                                // among position rows not used by this team and not equal to 1,
                                // min(abs(positionid - ?)) picks the row with the smallest
                                // distance, and the outer select returns its positionid, lx and
                                // ly. Example: player position 14 with 14 and 15 taken gives 13
                                // (distance 1) over 16 (distance 2). If every position is taken
                                // the inner value is null and the outer select returns no row.
                                query.setLength(0);
                                query.append("select\t");
                                query.append("    positionid\t");
                                query.append("    , lx\t");
                                query.append("    , ly\t");
                                query.append("from position\t");
                                query.append("where positionid = (\t");
                                query.append("    select positionid from (\t");
                                query.append("        select\t");
                                query.append("            positionid\t");
                                query.append("            , min(abs(positionid - ?)) minval\t");
                                query.append("        from\t");
                                query.append("            position\t");
                                query.append("        where\t");
                                query.append("             positionid not in (\t");
                                query.append("                        select\t");
                                query.append("                              positionid\t");
                                query.append("                        from\t");
                                query.append("                            myteam_dtl\t");
                                query.append("                        where\t");
                                query.append("                             tid = ?    \t");
                                query.append("             ) \t");
                                // Position 1 is never a candidate, so a new player is never placed
                                // there automatically.
                                query.append("             and positionid != 1\t");
                                query.append("        )     \t");
                                query.append("    )\t");

                                db = helper.openWithAttachments();
                                // Binds the player's position as the distance reference first,
                                // then the team id for the taken-position subquery.
                                Cursor cursor = db.rawQuery(query.toString(), new String[]{ playerInfo.getPosition(), teamId } );
                                cursor.moveToFirst();

                                // No row means no free position is left; the else branch below
                                // then puts the player on the bench or in reserve.
                                if (cursor.getCount() > 0) {
                                    query.setLength(0);
                                    // The column list here must stay in the same order as the
                                    // Object arrays passed to execSQL in the three branches below.
                                    query.append("insert into myteam_dtl (tid, positionid, positionid2, lx, ly, level, str, season, spid, playerid, playername, sprintspeed, acceleration, finishing, shotpower, longshots, positioning, volleys, penalties, shortpassing, vision, crossing, longpassing, freekickaccuracy, curve, dribbling, ballcontrol, agility, balance, reactions, marking, standingtackle, interceptions, headingaccuracy, slidingtackle, strength, stamina, aggression, jumping, composure, gkdiving, gkhandling, gkkicking, gkreflexes, gkpositioning, photo, salary, participation1, participation2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

                                    // Starting slots remain, so the nearest free position found
                                    // above is used.
                                    if ( startingcnt < 11) {
                                        int optimalPositionId = cursor.getInt(cursor.getColumnIndex("positionid"));
                                        int optimalLx = cursor.getInt(cursor.getColumnIndex("lx"));
                                        int optimalLy = cursor.getInt(cursor.getColumnIndex("ly"));

                                        // The last starting slot goes to the goalkeeper if there is none yet
                                        if (startingcnt == 10 && gkcnt == 0) {
                                            optimalPositionId = 0;
                                        } else {
                                            // Otherwise the chosen position's coordinates
                                            // overwrite gklx/gkly, because the insert below always
                                            // takes lx and ly from these two variables; in the
                                            // goalkeeper case they keep the position-0 coordinates
                                            // read earlier. Example: startingcnt 10 with gkcnt 0
                                            // inserts positionid 0 at position 0's lx/ly, while
                                            // startingcnt 4 inserts the nearest free position at
                                            // its own lx/ly.
                                            gklx = optimalLx;
                                            gkly = optimalLy;
                                        }

                                        db = helper.openWithAttachments();
                                        // Besides the fetched attributes, each inserted row gets
                                        // level 4, str 1 and 2 for both participation columns;
                                        // positionid2 keeps the player's own position while
                                        // positionid holds the assigned slot.
                                        db.execSQL(
                                              query.toString()
                                            , new Object[] {
                                                  teamId
                                                , optimalPositionId
                                                , playerInfo.getPosition()
                                                , gklx
                                                , gkly
                                                , 4
                                                , 1
                                                , playerInfo.getSeason()
                                                , playerInfo.getSpid()
                                                , playerInfo.getPlayerId()
                                                , playerInfo.getPlayerName()
                                                , playerInfo.getSprintSpeed()
                                                , playerInfo.getAcceleration()
                                                , playerInfo.getFinishing()
                                                , playerInfo.getShotPower()
                                                , playerInfo.getLongShots()
                                                , playerInfo.getPositioning()
                                                , playerInfo.getVolleys()
                                                , playerInfo.getPenalties()
                                                , playerInfo.getShortPassing()
                                                , playerInfo.getVision()
                                                , playerInfo.getCrossing()
                                                , playerInfo.getLongPassing()
                                                , playerInfo.getFreeKickAccuracy()
                                                , playerInfo.getCurve()
                                                , playerInfo.getDribbling()
                                                , playerInfo.getBallControl()
                                                , playerInfo.getAgility()
                                                , playerInfo.getBalance()
                                                , playerInfo.getReactions()
                                                , playerInfo.getMarking()
                                                , playerInfo.getStandingTackle()
                                                , playerInfo.getInterceptions()
                                                , playerInfo.getHeadingAccuracy()
                                                , playerInfo.getSlidingTackle()
                                                , playerInfo.getStrength()
                                                , playerInfo.getStamina()
                                                , playerInfo.getAggression()
                                                , playerInfo.getJumping()
                                                , playerInfo.getComposure()
                                                , playerInfo.getGkDiving()
                                                , playerInfo.getGkHandling()
                                                , playerInfo.getGkKicking()
                                                , playerInfo.getGkReflexes()
                                                , playerInfo.getGkPositioning()
                                                , playerInfo.getPhoto()
                                                , playerInfo.getSalary()
                                                , 2
                                                , 2
                                            }
                                        );
                                    } else if ( subcnt < 7 ) {
                                        // Eleven starters already: the player goes to the bench at
                                        // -1 with lx and ly of 0 while fewer than 7 are there.
                                        db = helper.openWithAttachments();
                                        db.execSQL(
                                              query.toString()
                                            , new Object[] {
                                                  teamId
                                                , -1
                                                , playerInfo.getPosition()
                                                , 0
                                                , 0
                                                , 4
                                                , 1
                                                , playerInfo.getSeason()
                                                , playerInfo.getSpid()
                                                , playerInfo.getPlayerId()
                                                , playerInfo.getPlayerName()
                                                , playerInfo.getSprintSpeed()
                                                , playerInfo.getAcceleration()
                                                , playerInfo.getFinishing()
                                                , playerInfo.getShotPower()
                                                , playerInfo.getLongShots()
                                                , playerInfo.getPositioning()
                                                , playerInfo.getVolleys()
                                                , playerInfo.getPenalties()
                                                , playerInfo.getShortPassing()
                                                , playerInfo.getVision()
                                                , playerInfo.getCrossing()
                                                , playerInfo.getLongPassing()
                                                , playerInfo.getFreeKickAccuracy()
                                                , playerInfo.getCurve()
                                                , playerInfo.getDribbling()
                                                , playerInfo.getBallControl()
                                                , playerInfo.getAgility()
                                                , playerInfo.getBalance()
                                                , playerInfo.getReactions()
                                                , playerInfo.getMarking()
                                                , playerInfo.getStandingTackle()
                                                , playerInfo.getInterceptions()
                                                , playerInfo.getHeadingAccuracy()
                                                , playerInfo.getSlidingTackle()
                                                , playerInfo.getStrength()
                                                , playerInfo.getStamina()
                                                , playerInfo.getAggression()
                                                , playerInfo.getJumping()
                                                , playerInfo.getComposure()
                                                , playerInfo.getGkDiving()
                                                , playerInfo.getGkHandling()
                                                , playerInfo.getGkKicking()
                                                , playerInfo.getGkReflexes()
                                                , playerInfo.getGkPositioning()
                                                , playerInfo.getPhoto()
                                                , playerInfo.getSalary()
                                                , 2
                                                , 2
                                            }
                                        );
                                    } else {
                                        // Starting eleven and a bench of 7 are both full, so the
                                        // player goes to reserve (-2).
                                        db = helper.openWithAttachments();
                                        db.execSQL(
                                              query.toString()
                                            , new Object[] {
                                                  teamId
                                                , -2
                                                , playerInfo.getPosition()
                                                , 0
                                                , 0
                                                , 4
                                                , 1
                                                , playerInfo.getSeason()
                                                , playerInfo.getSpid()
                                                , playerInfo.getPlayerId()
                                                , playerInfo.getPlayerName()
                                                , playerInfo.getSprintSpeed()
                                                , playerInfo.getAcceleration()
                                                , playerInfo.getFinishing()
                                                , playerInfo.getShotPower()
                                                , playerInfo.getLongShots()
                                                , playerInfo.getPositioning()
                                                , playerInfo.getVolleys()
                                                , playerInfo.getPenalties()
                                                , playerInfo.getShortPassing()
                                                , playerInfo.getVision()
                                                , playerInfo.getCrossing()
                                                , playerInfo.getLongPassing()
                                                , playerInfo.getFreeKickAccuracy()
                                                , playerInfo.getCurve()
                                                , playerInfo.getDribbling()
                                                , playerInfo.getBallControl()
                                                , playerInfo.getAgility()
                                                , playerInfo.getBalance()
                                                , playerInfo.getReactions()
                                                , playerInfo.getMarking()
                                                , playerInfo.getStandingTackle()
                                                , playerInfo.getInterceptions()
                                                , playerInfo.getHeadingAccuracy()
                                                , playerInfo.getSlidingTackle()
                                                , playerInfo.getStrength()
                                                , playerInfo.getStamina()
                                                , playerInfo.getAggression()
                                                , playerInfo.getJumping()
                                                , playerInfo.getComposure()
                                                , playerInfo.getGkDiving()
                                                , playerInfo.getGkHandling()
                                                , playerInfo.getGkKicking()
                                                , playerInfo.getGkReflexes()
                                                , playerInfo.getGkPositioning()
                                                , playerInfo.getPhoto()
                                                , playerInfo.getSalary()
                                                , 2
                                                , 2
                                            }
                                        );
                                    }
                                } else {
                                    // No free position: rows below 0, bench and reserve together,
                                    // are counted to choose between -1 and -2.
                                    db = helper.openWithAttachments();
                                    Cursor benchCursor = db.rawQuery(
                                            "select count(1) cnt from myteam_dtl where tid = ? and positionid < 0"
                                            , new String[]{ teamId }
                                    );
                                    benchCursor.moveToFirst();

                                    // A count without grouping returns one row, so this branch
                                    // runs whenever the query succeeds.
                                    if (benchCursor.getCount() > 0) {
                                        // cnt is reused here to hold that combined
                                        // bench-and-reserve count.
                                        cnt = benchCursor.getInt(benchCursor.getColumnIndex("cnt"));

                                        query.setLength(0);
                                        query.append("insert into myteam_dtl (tid, positionid, positionid2, lx, ly, level, str, season, spid, playerid, playername, sprintspeed, acceleration, finishing, shotpower, longshots, positioning, volleys, penalties, shortpassing, vision, crossing, longpassing, freekickaccuracy, curve, dribbling, ballcontrol, agility, balance, reactions, marking, standingtackle, interceptions, headingaccuracy, slidingtackle, strength, stamina, aggression, jumping, composure, gkdiving, gkhandling, gkkicking, gkreflexes, gkpositioning, photo, salary, participation1, participation2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                                        int benchPosition;

                                        // Example: 5 rows below 0 gives -1; 7 or more gives -2.
                                        if (cnt < 7) {
                                            benchPosition = -1;
                                        } else {
                                            benchPosition = -2;
                                        }

                                        db = helper.openWithAttachments();
                                        db.execSQL(
                                              query.toString()
                                            , new Object[] {
                                                  teamId
                                                , benchPosition
                                                , playerInfo.getPosition()
                                                , 0
                                                , 0
                                                , 4
                                                , 1
                                                , playerInfo.getSeason()
                                                , playerInfo.getSpid()
                                                , playerInfo.getPlayerId()
                                                , playerInfo.getPlayerName()
                                                , playerInfo.getSprintSpeed()
                                                , playerInfo.getAcceleration()
                                                , playerInfo.getFinishing()
                                                , playerInfo.getShotPower()
                                                , playerInfo.getLongShots()
                                                , playerInfo.getPositioning()
                                                , playerInfo.getVolleys()
                                                , playerInfo.getPenalties()
                                                , playerInfo.getShortPassing()
                                                , playerInfo.getVision()
                                                , playerInfo.getCrossing()
                                                , playerInfo.getLongPassing()
                                                , playerInfo.getFreeKickAccuracy()
                                                , playerInfo.getCurve()
                                                , playerInfo.getDribbling()
                                                , playerInfo.getBallControl()
                                                , playerInfo.getAgility()
                                                , playerInfo.getBalance()
                                                , playerInfo.getReactions()
                                                , playerInfo.getMarking()
                                                , playerInfo.getStandingTackle()
                                                , playerInfo.getInterceptions()
                                                , playerInfo.getHeadingAccuracy()
                                                , playerInfo.getSlidingTackle()
                                                , playerInfo.getStrength()
                                                , playerInfo.getStamina()
                                                , playerInfo.getAggression()
                                                , playerInfo.getJumping()
                                                , playerInfo.getComposure()
                                                , playerInfo.getGkDiving()
                                                , playerInfo.getGkHandling()
                                                , playerInfo.getGkKicking()
                                                , playerInfo.getGkReflexes()
                                                , playerInfo.getGkPositioning()
                                                , playerInfo.getPhoto()
                                                , playerInfo.getSalary()
                                                , 2
                                                , 2
                                            }
                                        );
                                    }
                                    benchCursor.close();
                                }
                                // Closed on both the found and not-found paths, after the bench
                                // cursor.
                                cursor.close();
                            } else {
                                // This playerid already starts or sits on the bench, so the new
                                // row is stored in reserve (-2) with lx and ly of 0.
                                query.setLength(0);
                                query.append("insert into myteam_dtl (tid, positionid, positionid2, lx, ly, level, str, season, spid, playerid, playername, sprintspeed, acceleration, finishing, shotpower, longshots, positioning, volleys, penalties, shortpassing, vision, crossing, longpassing, freekickaccuracy, curve, dribbling, ballcontrol, agility, balance, reactions, marking, standingtackle, interceptions, headingaccuracy, slidingtackle, strength, stamina, aggression, jumping, composure, gkdiving, gkhandling, gkkicking, gkreflexes, gkpositioning, photo, salary, participation1, participation2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                                db = helper.openWithAttachments();
                                db.execSQL(
                                      query.toString()
                                    , new Object[] {
                                          teamId
                                        , -2
                                        , playerInfo.getPosition()
                                        , 0
                                        , 0
                                        , 4
                                        , 1
                                        , playerInfo.getSeason()
                                        , playerInfo.getSpid()
                                        , playerInfo.getPlayerId()
                                        , playerInfo.getPlayerName()
                                        , playerInfo.getSprintSpeed()
                                        , playerInfo.getAcceleration()
                                        , playerInfo.getFinishing()
                                        , playerInfo.getShotPower()
                                        , playerInfo.getLongShots()
                                        , playerInfo.getPositioning()
                                        , playerInfo.getVolleys()
                                        , playerInfo.getPenalties()
                                        , playerInfo.getShortPassing()
                                        , playerInfo.getVision()
                                        , playerInfo.getCrossing()
                                        , playerInfo.getLongPassing()
                                        , playerInfo.getFreeKickAccuracy()
                                        , playerInfo.getCurve()
                                        , playerInfo.getDribbling()
                                        , playerInfo.getBallControl()
                                        , playerInfo.getAgility()
                                        , playerInfo.getBalance()
                                        , playerInfo.getReactions()
                                        , playerInfo.getMarking()
                                        , playerInfo.getStandingTackle()
                                        , playerInfo.getInterceptions()
                                        , playerInfo.getHeadingAccuracy()
                                        , playerInfo.getSlidingTackle()
                                        , playerInfo.getStrength()
                                        , playerInfo.getStamina()
                                        , playerInfo.getAggression()
                                        , playerInfo.getJumping()
                                        , playerInfo.getComposure()
                                        , playerInfo.getGkDiving()
                                        , playerInfo.getGkHandling()
                                        , playerInfo.getGkKicking()
                                        , playerInfo.getGkReflexes()
                                        , playerInfo.getGkPositioning()
                                        , playerInfo.getPhoto()
                                        , playerInfo.getSalary()
                                        , 2
                                        , 2
                                    }
                                );

                            }
                            // Closes the per-player helper before the next returned player opens a
                            // new one.
                            helper.close();
                        }
                        // Runs once after all returned players are inserted, rebuilding the list
                        // and the formation summary from the database.
                        reloadTeamData();
                    }
                } catch (Exception e) {
                    // Any failure, whether a bad body, a JSON error or a database error, shows the
                    // network error and is logged; rows already inserted for earlier players stay
                    // in the table.
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                    e.printStackTrace();
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            // Transport failures show the same network error, and nothing is written.
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    /**
     * Requests battle points for every listed player in one call, writes a formatted "n BP" label
     * into each matched PlayerInfo, and adds the values into totalBp for the header text. It does
     * nothing while totalBp is non-zero, and shows a toast instead of a request when the squad is
     * empty.
     */
    private void fetchBattlePoints() {
        // Guard against a second fetch; reloadTeamData resets totalBp to 0. A fetch whose values
        // add up to 0 leaves this guard open, though the button stays hidden until the next
        // reload.
        if (totalBp == 0) {

            // Empty squad: the team25 toast is shown and the button stays visible.
            if (players.size() == 0) {
                Toast toast = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.team25), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // Hidden before the request so it cannot be tapped again until reloadTeamData shows
            // it.
            bpButton.setVisibility(View.GONE);

            // Each entry is spid and str joined by ':', entries are joined by '/'; e.g. spids 101
            // with str 1 and 202 with str 3 give "101:1/202:3".
            StringBuffer spids = new StringBuffer();
            for (PlayerInfo player : players) {
                if (spids.length() > 0) {
                    spids.append("/");
                }
                spids.append(player.getSpid() + ":" + player.getStr());
            }

            LoadingDialog.showLoadingDialog(getHostActivity());
            PlayerApi playerApi = CryptoHelper.createDataClient().create(PlayerApi.class);

            // The encrypted spid:str list goes to getPlayerPriceList.
            playerApi.getPlayerPriceList(CryptoHelper.encryptAes(spids.toString())).enqueue(new Callback<ResponseBody>() {
                @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject mainJson = new JSONObject(response.body().string());

                        if (PlayerViewUtil.handleErrorResponse(mainJson) == false) {
                            JSONArray bpArray = mainJson.getJSONArray("r0");

                            for (int i = 0; i < bpArray.length(); i++) {
                                JSONObject item = bpArray.getJSONObject(i);
                                // Each item's r0 is matched against player spids and r2 is read as
                                // the point value.
                                String spid = item.getString("r0");

                                long bp = item.getLong("r2");

                                // Only the first player with a matching spid gets the label and
                                // adds to the total, because of the break; an item whose spid
                                // matches no player is skipped.
                                for (PlayerInfo player : players) {
                                    if (player.getSpid().equals(spid)) {
                                        player.setBp(PlayerViewUtil.formatNumber(bp) + " BP");
                                        // Example: values 1200 and 800 make totalBp 2000 before it
                                        // is formatted into the team62 text.
                                        totalBp += bp;
                                        break;
                                    }
                                }
                            }
                            totalBpText.setText(App.getAppContext().getString(R.string.team62, PlayerViewUtil.formatNumber(totalBp)));
                            // Redraws the rows so the per-player BP labels appear.
                            squadAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Errors leave the button hidden and totalBp holding whatever was added
                        // before the failure.
                        Log.d("debug", Log.getStackTraceString(e));
                        PlayerViewUtil.showNetworkError();
                        Log.e("error", Log.getStackTraceString(e));
                    } finally {
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                // On transport failure the button also stays hidden until the next reload.
                @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Hands the current player list to PlayerViewUtil.submitTeamInfo, or shows the empty-squad
     * toast when there are no players.
     */
    private void previewSquad() {
        if (players.size() == 0) {
            Toast toast = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.team25), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Hidden before submitting; reloadTeamData shows it again.
            teamColorButton.setVisibility(View.GONE);
            PlayerViewUtil.submitTeamInfo(getHostActivity(), players);
        }
    }

    /**
     * Prefers the live getActivity() and falls back to the activity stored in onAttach; it returns
     * null if onAttach never received an Activity.
     */
    private Activity getHostActivity() {
        if (getActivity() == null) {
            return activity;
        }
        return getActivity();
    }

    /**
     * Builds a save-as dialog, loads the league list, and shows the dialog only once that list
     * arrives. Confirming with a team chosen inserts a new MYTEAM row under the next tid and
     * copies the current team's MYTEAM_DTL, MYTEAM_TACTICS and MYTEAM_DTL_PERSON rows to it, with
     * the club picked in the spinners and the typed name.
     */
    private void showCreateTeamDialog() {
        LayoutInflater inflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.include_dialog_team, null);

        // Stored in fields so the league callback and the confirm handler reach the spinners of
        // this dialog instance.
        leagueSpinner = view.findViewById(R.id.league);
        teamSpinner = view.findViewById(R.id.team);
        EditText teamnameEditText = view.findViewById(R.id.teamname);

        // Cleared before the request so the lists rebuilt by the callbacks match the new spinners'
        // adapters.
        leagueIds.clear();
        leagueNames.clear();
        teamIds.clear();
        teamNames.clear();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);
        // Masking with 0x00ffffff drops the alpha byte before formatting, e.g. 0xFF3366CC becomes
        // "#3366cc" for the HTML font color.
        String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(getHostActivity(), R.color.point1) & 0x00ffffff);
        dialog.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(R.string.team69) + "</font>"));
        dialog.setView(view);

        dialog.setNegativeButton(getString(R.string.comm03), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // A null listener here, replaced in onShow, keeps the dialog open when the button is
        // pressed, so the check below can reject a choice without closing it.
        dialog.setPositiveButton(getString(R.string.team24), null);

        AlertDialog alert = dialog.create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialogInterface) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Position 0 is rejected with a toast; after league 0 is chosen the team
                        // list holds only the "-" placeholder at that position.
                        if (teamSpinner.getSelectedItemPosition() == 0) {
                            Toast toast = Toast.makeText(getHostActivity(), getHostActivity().getString(R.string.team03), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // Everything below runs on the UI thread inside the click handler,
                            // with no transaction around the four writes.
                            DatabaseHelper helper = new DatabaseHelper();

                            // Next team id: MAX(TID)+1, or COUNT(1), which is 0, when the table is
                            // empty and MAX is null. Example: ids 0 and 3 give 4.
                            Cursor c = helper.openWithAttachments().rawQuery(
                                    "SELECT IFNULL(MAX(TID)+1, COUNT(1)) tid FROM MYTEAM"
                                    , null
                            );
                            c.moveToFirst();
                            // Stays -1 only if the cursor had no rows; the loop keeps the last
                            // row's value.
                            int maxTid = -1;
                            if (c.getCount() > 0) {
                                do {
                                    maxTid = c.getInt(c.getColumnIndex("tid"));
                                } while (c.moveToNext());
                            }
                            c.close();

                            StringBuffer query = new StringBuffer();

                            query.append("INSERT INTO MYTEAM (");
                            query.append("TID, TEAMID, TEAMNAME, LEAGUENAME, FW, MF, DF, ORDERSEQ, myteamname, formation");
                            query.append(") VALUES (");
                            // ORDERSEQ uses the same max-plus-one rule so the copy gets the next
                            // order value, formation is taken from the current team's row by the
                            // subquery, and FW, MF and DF start as '0'.
                            query.append("?, ?, ?, ?, '0', '0', '0', (SELECT IFNULL(MAX(ORDERSEQ)+1, COUNT(1)) FROM MYTEAM), ?, (SELECT formation FROM MYTEAM WHERE TID = ?)");
                            query.append(");");
                            SQLiteDatabase db = helper.openWithAttachments();
                            // Bind order: new tid, team id and team name at the team spinner
                            // position, league name at the league spinner position, the typed
                            // name, then the current tid for the formation subquery.
                            db.execSQL(
                                    query.toString()
                                    , new Object[]{
                                            maxTid
                                            , teamIds.get(teamSpinner.getSelectedItemPosition())
                                            , teamNames.get(teamSpinner.getSelectedItemPosition())
                                            , leagueNames.get(leagueSpinner.getSelectedItemPosition())
                                            , teamnameEditText.getText().toString()
                                            , getTeamId()
                                    }
                            );

                            // Copies every player row of the current team to the new tid, keeping
                            // positions, coordinates, levels and attributes.
                            query.setLength(0);
                            query.append(
                                     "insert into MYTEAM_DTL (\n"
                                    + "\ttid,positionid,positionid2,lx,ly,level,str,season,spid,playerid,playername,sprintspeed,acceleration,finishing,shotpower,longshots,positioning,volleys,penalties,shortpassing,vision,crossing,longpassing,freekickaccuracy,curve,dribbling,ballcontrol,agility,balance,reactions,marking,standingtackle,interceptions,headingaccuracy,slidingtackle,strength,stamina,aggression,jumping,composure,gkdiving,gkhandling,gkkicking,gkreflexes,gkpositioning,photo,salary,participation1,participation2\n"
                                    + ")\n"
                                    + "select\n"
                                    + "\t?,positionid,positionid2,lx,ly,level,str,season,spid,playerid,playername,sprintspeed,acceleration,finishing,shotpower,longshots,positioning,volleys,penalties,shortpassing,vision,crossing,longpassing,freekickaccuracy,curve,dribbling,ballcontrol,agility,balance,reactions,marking,standingtackle,interceptions,headingaccuracy,slidingtackle,strength,stamina,aggression,jumping,composure,gkdiving,gkhandling,gkkicking,gkreflexes,gkpositioning,photo,salary,participation1,participation2\n"
                                    + "from\n"
                                    + "\tMYTEAM_DTL\n"
                                    + "where\n"
                                    + "\ttid = ?"
                            );

                            db = helper.openWithAttachments();
                            db.execSQL(
                                    query.toString()
                                    , new Object[]{
                                            maxTid
                                            , getTeamId()
                                    }
                            );

                            // Copies the current team's tactics rows to the new tid the same way.
                            query.setLength(0);
                            query.append(
                                     "insert into MYTEAM_TACTICS (\n"
                                    + "\ttid,speed,pass1,position1,pass2,crossing,shoot,position2,pressure,initiative,spacing,position3\n"
                                    + ")\n"
                                    + "select\n"
                                    + "\t?,speed,pass1,position1,pass2,crossing,shoot,position2,pressure,initiative,spacing,position3\n"
                                    + "from\n"
                                    + "\tMYTEAM_TACTICS\n"
                                    + "where\n"
                                    + "\ttid = ?"
                            );

                            db = helper.openWithAttachments();
                            db.execSQL(
                                    query.toString()
                                    , new Object[]{
                                            maxTid
                                            , getTeamId()
                                    }
                            );

                            // Copies the current team's MYTEAM_DTL_PERSON rows, spid and code, to
                            // the new tid.
                            query.setLength(0);
                            query.append(
                                    "insert into MYTEAM_DTL_PERSON (\n"
                                            + "\ttid , spid , code\n"
                                            + ")\n"
                                            + "select\n"
                                            + "\t? , spid , code\n"
                                            + "from\n"
                                            + "\tMYTEAM_DTL_PERSON\n"
                                            + "where\n"
                                            + "\ttid = ?"
                            );

                            db = helper.openWithAttachments();
                            db.execSQL(
                                    query.toString()
                                    , new Object[]{
                                            maxTid
                                            , getTeamId()
                                    }
                            );
                            // Success is reported only after all four statements have run.
                            PlayerViewUtil.showToast(getString(R.string.team27));

                            helper.close();
                            // Dismissed explicitly because the positive button's default dismissal
                            // was replaced in onShow.
                            alert.dismiss();
                        }
                    }
                });
            }
        });

        // League list request; the dialog is shown only from its success path, so a failed request
        // leaves it unshown.
        PlayerApi playerApi = CryptoHelper.createDataClient().create(PlayerApi.class);
        Call<ResponseBody> call = playerApi.getLeagueList(CryptoHelper.encryptAes(""));
        LoadingDialog.showLoadingDialog(getHostActivity());
        
        call.enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject mainJson = new JSONObject(response.body().string());

                    if (PlayerViewUtil.handleErrorResponse(mainJson) == false) {
                        JSONArray leagueArray = mainJson.getJSONArray("r0");

                        // Each item's r0 goes to leagueIds and r1 to leagueNames at the same
                        // index.
                        for (int i = 0; i < leagueArray.length(); i++) {
                            JSONObject item = leagueArray.getJSONObject(i);

                            leagueIds.add(item.getString("r0"));
                            leagueNames.add(item.getString("r1"));
                        }

                        // The adapter takes leagueNames as its row data.
                        ArrayAdapter<String> leagueSpinnerArrayAdapter = new ArrayAdapter<String>(getHostActivity(), R.layout.item_spinner, leagueNames);
                        leagueSpinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);

                        leagueSpinner.setAdapter(leagueSpinnerArrayAdapter);

                        // Choosing a league replaces the team spinner's contents; the parent check
                        // keeps this to the league spinner.
                        leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (parent == leagueSpinner) {
                                    // Position 0 resets the team list to a single placeholder
                                    // named "-" instead of making a request.
                                    if (position == 0) {
                                        teamIds.clear();
                                        teamNames.clear();

                                        teamIds.add("");
                                        teamNames.add("-");

                                        ArrayAdapter<String> teamSpinnerArrayAdapter = new ArrayAdapter<String>(getHostActivity(), R.layout.item_spinner, teamNames);
                                        teamSpinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);

                                        teamSpinner.setAdapter(teamSpinnerArrayAdapter);

                                        PlayerViewUtil.clearSpinner(teamSpinner, 0);
                                    } else {
                                        // Any other league requests its teams with the id at the
                                        // same position in leagueIds.
                                        PlayerApi playerApi = CryptoHelper.createDataClient().create(PlayerApi.class);
                                        Call<ResponseBody> call = playerApi.getTeamList(CryptoHelper.encryptAes(leagueIds.get(position)));
                                        LoadingDialog.showLoadingDialog(getHostActivity());
                                        
                                        call.enqueue(new Callback<ResponseBody>() {
                                            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                try {
                                                    JSONObject mainJson = new JSONObject(response.body().string());

                                                    if (PlayerViewUtil.handleErrorResponse(mainJson) == false) {
                                                        JSONArray teamArray = mainJson.getJSONArray("r0");

                                                        // Cleared only on a successful response, so a failed
                                                        // request leaves the previous team list in place.
                                                        teamIds.clear();
                                                        teamNames.clear();
                                                        for (int i = 0; i < teamArray.length(); i++) {
                                                            JSONObject item = teamArray.getJSONObject(i);
                                                            teamIds.add(item.getString("r0"));
                                                            teamNames.add(item.getString("r1"));
                                                        }

                                                        // A new adapter is set on each load so the spinner
                                                        // shows the rebuilt teamNames.
                                                        ArrayAdapter<String> teamSpinnerArrayAdapter = new ArrayAdapter<String>(getHostActivity(), R.layout.item_spinner, teamNames);
                                                        teamSpinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);

                                                        teamSpinner.setAdapter(teamSpinnerArrayAdapter);

                                                        PlayerViewUtil.clearSpinner(teamSpinner, 0);
                                                    }
                                                } catch (Exception e) {
                                                    Log.d("debug", Log.getStackTraceString(e));
                                                    PlayerViewUtil.showNetworkError();
                                                    Log.e("error", Log.getStackTraceString(e));
                                                } finally {
                                                    LoadingDialog.dismissLoadingDialog();
                                                }
                                            }

                                            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                PlayerViewUtil.showNetworkError();
                                                LoadingDialog.dismissLoadingDialog();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        // The league spinner gets its adapter and listener before the dialog is
                        // shown.
                        PlayerViewUtil.clearSpinner(leagueSpinner, 6);
                        alert.show();
                    }
                } catch (Exception e) {
                    // Errors here leave the dialog unshown.
                    Log.d("debug", Log.getStackTraceString(e));
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    /**
     * Recomputes the squad's line averages, formation string and salary total from players, stores
     * them on the MYTEAM row, and writes the header text. Only rows with positionid 0 or above
     * count: 1 to 8 are defence, 9 to 19 midfield (split 9 to 11, 12 to 16 and 17 to 19), 20 to 27
     * attack, and position 0 or values above 27 add to salary only.
     */
    private void updateFormationSummary() {
        int playerRating;

        // Each pair is a count and a rating sum per line; the sum becomes an integer average
        // further down.
        int fwCnt = 0, fwSum = 0;
        int mfCnt = 0, mfSum = 0;
        int dfCnt = 0, dfSum = 0;
        // Midfield sub-band counts, used only to build the formation string.
        int mfCnt1 = 0;
        int mfCnt2 = 0;
        int mfCnt3 = 0;
        int totalSalary = 0;

        for (PlayerInfo playerInfo : players) {
            // Position strings must parse as integers; anything else throws NumberFormatException
            // out of this method.
            int positionId = Integer.parseInt(playerInfo.getPosition());

            if( positionId >= 0 ) {
                // The rating is computed for the row's own positionid, str and level, and its
                // string result is parsed back to an int.
                playerRating = Integer.parseInt(PlayerViewUtil.computeRating(playerInfo, positionId, playerInfo.getStr(), playerInfo.getLevel()));

                if (positionId > 0 && positionId <= 8) {
                    dfSum += playerRating;
                    dfCnt++;
                } else if (positionId > 8 && positionId <= 19) {
                    mfSum += playerRating;
                    mfCnt++;
                    if (positionId > 8 && positionId <= 11) {
                        mfCnt1++;
                    }
                    if (positionId > 11 && positionId <= 16) {
                        mfCnt2++;
                    }
                    if (positionId > 16 && positionId <= 19) {
                        mfCnt3++;
                    }
                } else if (positionId > 19 && positionId <= 27) {
                    fwSum += playerRating;
                    fwCnt++;
                }
            }
            // Salary uses the same positionid >= 0 test, so bench and reserve salaries are left
            // out.
            if( positionId >= 0 ) {
                totalSalary += playerInfo.getSalary();
            }
        }
        // The salary total of the starting rows is saved under totalSalary before the formation
        // text reads that preference back below.
        AppPreferences.putPref("totalSalary", totalSalary + "");

        // Integer division, e.g. defence ratings 80, 81, 83 and 85 sum to 329 and average 82; a
        // line with no players keeps 0.
        if (fwCnt > 0) {
            fwSum = fwSum / fwCnt;
        }

        if (mfCnt > 0) {
            mfSum = mfSum / mfCnt;
        }

        if (dfCnt > 0) {
            dfSum = dfSum / dfCnt;
        }

        StringBuffer formationBuffer = new StringBuffer();

        // Formation reads defence, midfield bands, attack. Example: 4 defenders, midfield bands 2,
        // 3 and 0, and 1 forward give "4 - 2 - 3 - 1"; empty bands are skipped, and with no
        // midfielders a single 0 is written, as in "4 - 0 - 2".
        formationBuffer.append(dfCnt + "");

        if (mfCnt == 0) {
            formationBuffer.append(" - " + mfCnt);
        } else {
            if (mfCnt1 > 0) {
                formationBuffer.append(" - " + mfCnt1);
            }

            if (mfCnt2 > 0) {
                formationBuffer.append(" - " + mfCnt2);
            }

            if (mfCnt3 > 0) {
                formationBuffer.append(" - " + mfCnt3);
            }
        }
        formationBuffer.append(" - " + fwCnt);

        DatabaseHelper helper = new DatabaseHelper();
        // Writes the averages and formation string into the current team's MYTEAM row; the tid
        // comes from the host TeamInfoActivity.
        helper.openWithAttachments().execSQL("update myteam set fw='" + fwSum + "', mf='" + mfSum + "', df='" + dfSum + "', formation= '" + formationBuffer.toString() + "' where tid = '" + ((TeamInfoActivity) getHostActivity()).getTeamId() + "';");
        helper.close();

        // Replaces the summary that reloadTeamData set from the stored fw/mf/df with the freshly
        // computed averages.
        teamStatusText.setText(PlayerViewUtil.buildLineupSummary(fwSum, mfSum, dfSum, true));
        // Formats the formation, the salary total and the stored totalSalary preference into the
        // team57 string.
        formationText.setText( getString( R.string.team57, formationBuffer.toString(), totalSalary, AppPreferences.getPref("totalSalary") ));
    }

    /**
     * Returns a list position, header row included, of the kind smoothScrollBy takes back.
     */
    public int getScrollPosition() {
        // A ListView keeps its scrollY at 0; the first visible row is its position.
        return listView.getFirstVisiblePosition();
    }

    /**
     * Rebuilds what the tab shows for the current tid: the header from MYTEAM, the players list
     * from MYTEAM_DTL, then the formation summary, and it resets the battle-point and team-color
     * state. It runs on creation, after added players, after returns from FormationActivity and
     * after level changes.
     */
    public void reloadTeamData() {
        LoadingDialog.showLoadingDialog(getContext());

        // runOnUiThread runs the work at once when already on the UI thread, so the database reads
        // below run on the UI thread either way.
        getHostActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    // Cleared first, so if a query throws the list stays empty or partial and the
                    // adapter is not notified.
                    players.clear();
                    rootView.setVisibility( View.VISIBLE );
                    DatabaseHelper helper = new DatabaseHelper();

                    String tid = ( ( TeamInfoActivity )getHostActivity() ).getTeamId();

                    // Header row for the team; if no row matches, the header views keep their
                    // previous text.
                    String query = "select  tid, teamid, teamname, leaguename, fw, mf, df from myteam a where tid = '" + tid + "';";
                    Cursor c = helper.openWithAttachments().rawQuery(query, null);
                    c.moveToFirst();
                    if( c.getCount() > 0 ) {
                        // The emblem URL is formatted from the team_url string with the row's
                        // teamid and loaded with Picasso; this line uses the activity field rather
                        // than getHostActivity.
                        Picasso.get().load(activity.getString(R.string.team_url, c.getString(c.getColumnIndex("teamid")) ) ).into(emblemView);
                        teamNameText.setText(c.getString(c.getColumnIndex("teamname")));
                        leagueNameText.setText(c.getString(c.getColumnIndex("leaguename")));
                        teamStatusText.setText(PlayerViewUtil.buildLineupSummary(c.getInt(c.getColumnIndex("fw")), c.getInt(c.getColumnIndex("mf")), c.getInt(c.getColumnIndex("df")), true));
                    }
                    c.close();

                    // org folds every starting position to 0, so sorting org descending lists
                    // starters first, then bench (-1), then reserve (-2); within each group
                    // positionid and then positionid2 descend. Example: rows at 25, 3, 0, -1 and
                    // -2 load in that order.
                    query = "select\n    a. *\n    , case\n        when positionid >= 0 then 0\n        else a.positionid\n    end org        \nfrom\n    myteam_dtl a\nwhere\n    tid = '" + tid + "'    \norder by    org desc, a.positionid desc, a.positionid2 desc   ";
                    c = helper.openWithAttachments().rawQuery(query, null);
                    c.moveToFirst();

                    if (c.getCount() > 0) {
                        do {
                            // Copies the stored columns into a fresh PlayerInfo; str, level,
                            // positionid and positionid2 come from the row, not from the server.
                            PlayerInfo playerInfo = new PlayerInfo();
                            playerInfo.setSpid(c.getString(c.getColumnIndex("spid")));
                            playerInfo.setStr(c.getInt(c.getColumnIndex("str")));
                            playerInfo.setPlayerId(c.getString(c.getColumnIndex("playerid")));
                            playerInfo.setPlayerName(c.getString(c.getColumnIndex("playername")));
                            playerInfo.setSeason(c.getString(c.getColumnIndex("season")));
                            playerInfo.setLevel(c.getInt(c.getColumnIndex("level")));
                            playerInfo.setLx(c.getInt(c.getColumnIndex("lx")));
                            playerInfo.setLy(c.getInt(c.getColumnIndex("ly")));
                            playerInfo.setPosition(c.getString(c.getColumnIndex("positionid")));
                            playerInfo.setPosition2(c.getString(c.getColumnIndex("positionid2")));
                            playerInfo.setStrength(c.getInt(c.getColumnIndex("strength")));
                            playerInfo.setStamina(c.getInt(c.getColumnIndex("stamina")));
                            playerInfo.setAcceleration(c.getInt(c.getColumnIndex("acceleration")));
                            playerInfo.setSprintSpeed(c.getInt(c.getColumnIndex("sprintspeed")));
                            playerInfo.setJumping(c.getInt(c.getColumnIndex("jumping")));
                            playerInfo.setAgility(c.getInt(c.getColumnIndex("agility")));
                            playerInfo.setBalance(c.getInt(c.getColumnIndex("balance")));
                            playerInfo.setSlidingTackle(c.getInt(c.getColumnIndex("slidingtackle")));
                            playerInfo.setDribbling(c.getInt(c.getColumnIndex("dribbling")));
                            playerInfo.setBallControl(c.getInt(c.getColumnIndex("ballcontrol")));
                            playerInfo.setMarking(c.getInt(c.getColumnIndex("marking")));
                            playerInfo.setStandingTackle(c.getInt(c.getColumnIndex("standingtackle")));
                            playerInfo.setCrossing(c.getInt(c.getColumnIndex("crossing")));
                            playerInfo.setShortPassing(c.getInt(c.getColumnIndex("shortpassing")));
                            playerInfo.setFinishing(c.getInt(c.getColumnIndex("finishing")));
                            playerInfo.setLongPassing(c.getInt(c.getColumnIndex("longpassing")));
                            playerInfo.setShotPower(c.getInt(c.getColumnIndex("shotpower")));
                            playerInfo.setHeadingAccuracy(c.getInt(c.getColumnIndex("headingaccuracy")));
                            playerInfo.setLongShots(c.getInt(c.getColumnIndex("longshots")));
                            playerInfo.setVolleys(c.getInt(c.getColumnIndex("volleys")));
                            playerInfo.setCurve(c.getInt(c.getColumnIndex("curve")));
                            playerInfo.setFreeKickAccuracy(c.getInt(c.getColumnIndex("freekickaccuracy")));
                            playerInfo.setPenalties(c.getInt(c.getColumnIndex("penalties")));
                            playerInfo.setInterceptions(c.getInt(c.getColumnIndex("interceptions")));
                            playerInfo.setPositioning(c.getInt(c.getColumnIndex("positioning")));
                            playerInfo.setVision(c.getInt(c.getColumnIndex("vision")));
                            playerInfo.setReactions(c.getInt(c.getColumnIndex("reactions")));
                            playerInfo.setAggression(c.getInt(c.getColumnIndex("aggression")));
                            playerInfo.setComposure(c.getInt(c.getColumnIndex("composure")));
                            playerInfo.setGkKicking(c.getInt(c.getColumnIndex("gkkicking")));
                            playerInfo.setGkDiving(c.getInt(c.getColumnIndex("gkdiving")));
                            playerInfo.setGkHandling(c.getInt(c.getColumnIndex("gkhandling")));
                            playerInfo.setGkPositioning(c.getInt(c.getColumnIndex("gkpositioning")));
                            playerInfo.setGkReflexes(c.getInt(c.getColumnIndex("gkreflexes")));
                            playerInfo.setPhoto(c.getString(c.getColumnIndex("photo")));
                            playerInfo.setSalary(c.getInt(c.getColumnIndex("salary")));

                            // seq is read from a.*, so this line needs MYTEAM_DTL to have a seq
                            // column.
                            playerInfo.setSeq(c.getInt(c.getColumnIndex("seq")));

                            players.add(playerInfo);
                        } while (c.moveToNext());

                        // Footer shows team73 when the team has players, and team74 with a centred
                        // team23 toast when it has none.
                        footerText.setText( getString( R.string.team73 ));
                    } else {
                        Toast toast = Toast.makeText(getHostActivity(), getString(R.string.team23), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        footerText.setText( getString( R.string.team74 ));
                    }

                    c.close();
                    helper.close();
                    // Runs after players is refilled because it reads the list and overwrites
                    // teamStatusText.
                    updateFormationSummary();
                    squadAdapter.notifyDataSetChanged();
                    listView.scrollTo(0, 0);
                    // Battle points and the team-color preview start over for the new list: both
                    // buttons are shown, the color panel hidden, the total label reset and totalBp
                    // set to 0.
                    bpButton.setVisibility(View.VISIBLE);
                    teamColorButton.setVisibility(View.VISIBLE);
                    teamColorLayout.setVisibility(View.GONE);
                    totalBpText.setText(getString(R.string.team63));
                    totalBp = 0;
                } catch (Exception e) {
                    // Errors are only logged; the loading dialog is still dismissed below.
                    Log.e("error", Log.getStackTraceString(e));
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Reads the current tid from the host, which must be a TeamInfoActivity.
     */
    public String getTeamId() {
        return ((TeamInfoActivity) getHostActivity()).getTeamId();
    }

    /**
     * Sends the current tid as the tid extra; onActivityResult reloads whenever this request code
     * returns.
     */
    public void openFormationScreen() {
        Intent intent = new Intent(getHostActivity(), FormationActivity.class);
        intent.putExtra("tid", getTeamId());
        startActivityForResult(intent, REQUEST_CODE_FORMATION);
    }

    /**
     * Dialog that sets one str and one level on every player row of the current team at once. The
     * write runs on a new thread and the reload is posted back to the UI thread.
     */
    public void showPlayerLevelDialog() {
        Spinner strSpinner, levelSpinner;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_teamplayer, null);

        strSpinner = view.findViewById(R.id.str);
        levelSpinner = view.findViewById(R.id.level);

        // The dialog_teamplayer layout hides its player list and other-class section here, leaving
        // the two spinners.
        view.findViewById(R.id.playerlistTxt).setVisibility(View.GONE);
        view.findViewById(R.id.playerlist).setVisibility(View.GONE);
        view.findViewById(R.id.layout_otherClass).setVisibility(View.GONE);

        // str choices run from "+1" to "+10" and level choices from "1" to "5".
        String[] strArray = new String[10];
        for (int i = 0; i < 10; i++) {
            strArray[i] = "+" + (i + 1);
        }

        String[] levelArray = new String[5];

        for (int i = 0; i < 5; i++) {
            levelArray[i] = (i + 1) + "";
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, strArray);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        strSpinner.setAdapter(adapter);
        // Each spinner gets its adapter before PlayerViewUtil.clearSpinner is called on it.
        PlayerViewUtil.clearSpinner(strSpinner, 6);

        adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, levelArray);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        levelSpinner.setAdapter(adapter);
        PlayerViewUtil.clearSpinner(levelSpinner, 6);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.point1) & 0x00ffffff);
        dialog.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getContext().getString(R.string.team36) + "</font>"));
        dialog.setView(view);

        dialog.setNegativeButton(getContext().getString(R.string.comm03), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        dialog.setPositiveButton(getContext().getString(R.string.comm04), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LoadingDialog.showLoadingDialog(getContext());

                (new Thread(new Runnable() {
                    // The update runs off the UI thread; the spinner positions are read on that
                    // thread after the dialog button was pressed.
                    @Override public void run() {
                        DatabaseHelper helper = new DatabaseHelper();
                        // Values are bound as strings; str is the selected index plus one, so "+3"
                        // at index 2 stores 3.
                        helper.openWithAttachments().execSQL(
                                "update myteam_dtl set str = ?, level = ? where tid = ?;"
                                , new String[]{
                                        (strSpinner.getSelectedItemPosition() + 1)+""
                                        , levelSpinner.getSelectedItemPosition()+""
                                        , getTeamId()
                                }
                        );
                        helper.close();

                        ((Activity) getHostActivity()).runOnUiThread(new Runnable() {
                            // The reload follows the finished update, and then this dialog's
                            // loading indicator is dismissed.
                            @Override public void run() {
                                reloadTeamData();
                                LoadingDialog.dismissLoadingDialog();
                            }
                        });
                    }
                })).start();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Shows a dialog with one table row per key of jObj; each value must be an object with image
     * and skill, while lv, name and playercnt show "?" when absent. An empty object shows nothing,
     * and a missing image or skill throws JSONException, which is printed and ends the method
     * without a dialog.
     */
    public void showTeamColorList(JSONObject jObj, int titleId) {
        try {
            if (jObj.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);

                String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.point1) & 0x00ffffff);
                builder.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(titleId) + "</font>"));

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view = inflater.inflate(R.layout.pop_teamcolorable, null);

                TableLayout tableLayout = view.findViewById(R.id.tableLayout);

                // Rows are added in the order the object's keys() iterator returns them.
                Iterator<String> iter = jObj.keys();
                while (iter.hasNext()) {
                    JSONObject key = jObj.getJSONObject(iter.next());

                    TableRow tr = (TableRow) inflater.inflate(R.layout.item_teamcolorable, null);

                    // Picasso loads each image into its row's emblem view asynchronously.
                    Picasso.get().load(key.getString("image")).into(((ImageView) tr.findViewById(R.id.emblem)));

                    String skill = key.getString("skill");

                    // One trailing '|' is removed, e.g. "A|B|" becomes "A|B".
                    if (skill.endsWith("|")) {
                        skill = skill.substring(0, skill.length() - 1);
                    }

                    TextView textView = tr.findViewById(R.id.name);
                    textView.setText(getString(R.string.teamcolor14
                            , (key.has("lv")) ? key.get("lv") : "?"
                            , (key.has("name")) ? key.get("name") : "?"
                            , (key.has("playercnt")) ? key.get("playercnt") : "?"
                            , skill
                    ));

                    tableLayout.addView(tr);
                }

                builder.setView(view);

                // The button label comes from the activity field; the listener attached on show
                // only dismisses the dialog.
                builder.setPositiveButton(activity.getString(R.string.comm62), null);
                AlertDialog alertDialog = builder.create();

                alertDialog.setOnShowListener(dialogInterface -> {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> alertDialog.dismiss());
                });

                alertDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter, header and footer around the listView inflated in onCreateView, creates
     * the dialog lists, attaches click handlers and performs the first reload. It relies on
     * onCreate having created players and on onCreateView having set listView and addButton.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built on the players list, which stays empty until reloadTeamData fills it.
        squadAdapter = new TeamSquadAdapter(getContext(), R.layout.item_teamsquad, players, this);

        headerView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_teminfo, null);
        emblemView = headerView.findViewById(R.id.img);
        teamNameText = headerView.findViewById(R.id.teamname);
        leagueNameText = headerView.findViewById(R.id.leaguename);
        teamStatusText = headerView.findViewById(R.id.teamstatus);
        formationText = headerView.findViewById(R.id.formation);

        bpButton = headerView.findViewById(R.id.btn_bp);
        totalBpText = headerView.findViewById(R.id.total_bp);

        teamColorButton = headerView.findViewById(R.id.btn_teamcolor);
        ImageView teamColorImageView = headerView.findViewById(R.id.ic_teamcolor);
        teamColorLayout = headerView.findViewById(R.id.teamColor_layout);
        affiliationButton = headerView.findViewById(R.id.btn_affiliation);
        enhanceButton = headerView.findViewById(R.id.btn_enhance);
        featureButton = headerView.findViewById(R.id.btn_feature);
        affiliationCountText = headerView.findViewById(R.id.cnt_affiliation);
        enhanceCountText = headerView.findViewById(R.id.cnt_enhance);
        featureCountText = headerView.findViewById(R.id.cnt_feature);

        // Header and footer are added before setAdapter and are not selectable.
        listView.addHeaderView(headerView, null, false);

        footerView = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_text_80dp, null);
        footerText = footerView.findViewById( R.id.text );
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(squadAdapter);

        // These lists exist only from here on, so showCreateTeamDialog must not run before
        // onActivityCreated.
        leagueIds = new ArrayList<>();
        leagueNames = new ArrayList<>();
        teamIds = new ArrayList<>();
        teamNames = new ArrayList<>();

        // The add button shows a white "+" bitmap made by PlayerViewUtil.createTextBitmap.
        addButton.setImageBitmap(PlayerViewUtil.createTextBitmap("+", 40, Color.WHITE));
        addButton.setOnClickListener(this);

        // The first load happens before the header buttons get their listeners; taps are
        // dispatched by onClick.
        reloadTeamData();

        bpButton.setOnClickListener(this);
        teamColorButton.setOnClickListener(this);
        affiliationButton.setOnClickListener(this);
        enhanceButton.setOnClickListener(this);
        featureButton.setOnClickListener(this);
    }

    /**
     * Add-player results need RESULT_OK and the keyArray string-array extra; formation results
     * reload regardless of result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == REQUEST_CODE_ADD_PLAYER && resultCode == Activity.RESULT_OK ) {
            addPlayersToTeam(data.getStringArrayExtra("keyArray"));
        } else if ( requestCode == REQUEST_CODE_FORMATION) {
            reloadTeamData();
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept; otherwise activity keeps its earlier value.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Dispatches by view identity to the add button and the five header buttons.
     */
    @Override public void onClick(View view) {
        if ( view == addButton ) {
            Intent intent = new Intent(getHostActivity(), SearchActivity.class);
            // PREV_CODE 0 is passed to SearchActivity; the chosen spids come back as keyArray.
            intent.putExtra("PREV_CODE", 0);
            startActivityForResult( intent, REQUEST_CODE_ADD_PLAYER );
        } else if (view == bpButton) {
            fetchBattlePoints();
        } else if (view == teamColorButton) {
            previewSquad();
        } else if (view == affiliationButton) {
            // Each team-color button opens the object stored in its tag by showInfoTabs, with its
            // own title string.
            showTeamColorList((JSONObject) affiliationButton.getTag(), R.string.teamcolor02);
        } else if (view == enhanceButton) {
            showTeamColorList((JSONObject) enhanceButton.getTag(), R.string.teamcolor15);
        } else if (view == featureButton) {
            showTeamColorList((JSONObject) featureButton.getTag(), R.string.teamcolor03);
        }
    }

    /**
     * Enables the options menu and creates players before any view or adapter uses it.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        players = new ArrayList<>();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_teaminfo, menu);
        // The first menu item is made visible after inflating menu_teaminfo.
        menu.getItem(0).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only inflates and finds views; the header, footer and adapter are attached later in
     * onActivityCreated.
     */
    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_teamsquad, container, false);
        listView = rootView.findViewById(R.id.listview);
        addButton = rootView.findViewById(R.id.btn_plus);
        return rootView;
    }

    /**
     * Handles the save-as, formation and level-change items; other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_save_as:
                showCreateTeamDialog();
                return true;
            case R.id.btn_team:
                openFormationScreen();
                return true;
            case R.id.btn_levelchg:
                showPlayerLevelDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();
        // Asks the host to rebuild the options menu each time this fragment resumes.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * dy is passed to setSelection as a list position, matching the value getScrollPosition
     * returns, so the list jumps to that row rather than moving by pixels.
     */
    public void smoothScrollBy(int dy) {
        listView.setSelection(dy);
    }

    /**
     * Fills or hides the team-color panel. With visible true, option must hold affiliation,
     * enhance and feature objects; each is stored as its button's tag for onClick and its key
     * count is shown. A missing key throws before any tag is set, leaving the panel unchanged.
     */
    public void showInfoTabs(JSONObject option, boolean visible) {
        if (visible) {
            try {
                JSONObject affiliationJSONObject = option.getJSONObject("affiliation");
                JSONObject enhanceJSONObject = option.getJSONObject("enhance");
                JSONObject featureJSONObject = option.getJSONObject("feature");

                affiliationButton.setTag(affiliationJSONObject);
                enhanceButton.setTag(enhanceJSONObject);
                featureButton.setTag(featureJSONObject);

                // Counts are the number of keys, e.g. an affiliation object with 3 keys shows "3".
                affiliationCountText.setText("" + affiliationJSONObject.length());
                enhanceCountText.setText("" + enhanceJSONObject.length());
                featureCountText.setText("" + featureJSONObject.length());

                // The panel stays visible until the next reload or a call with visible false.
                teamColorLayout.setVisibility(View.VISIBLE);
                squadAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            teamColorLayout.setVisibility(View.GONE);
        }
    }
}
