/*
 * Shows one saved team on a drawn pitch, lets the user drag outfield players between positions,
 * and edits each player's personal tactics. onCreate reads the team id. The first window focus
 * builds the pitch, one highlight zone per position id and one icon per loaded player row; after
 * that, onTouch drives everything. In drag mode a drop swaps the dragged player with whoever held
 * the target position, rebuilds the formation text and writes every icon's position and
 * coordinates back through saveFormation. With the personal-tactics switch on, a tap opens a
 * dialog whose choices go to myteam_dtl and myteam_dtl_person and are redrawn on the icon, and
 * each icon's PlayerInfo tag is the player state all these paths share.
 */
package com.jalrenix.fo4book.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.TacticsSpinnerAdapter;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.util.ScreenshotSaver;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

/**
 * The activity is itself the touch listener for every outfield icon, so onTouch receives the icon
 * view and reads the player from its tag.
 */
public class FormationActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Its measured height is subtracted from raw touch y, together with the status bar height, to
     * turn screen coordinates into pitch coordinates.
     */
    Toolbar toolbar;

    /**
     * Pitch container: the zone overlays and then the player icons are added to it, and icons are
     * moved by changing their left and top margins inside it.
     */
    RelativeLayout ground;
    /**
     * Inset area of the pitch; while the finger is outside it the icon stays frozen, and a release
     * there sends the icon back to where the drag began.
     */
    RelativeLayout ableLayout;
    /**
     * One highlight view per position id, indexed the same way as positionBounds and
     * positionNames.
     */
    RelativeLayout[] positionLayouts;

    ScrollView scrollView;

    /**
     * Selects the touch mode. Off means icons are dragged; on means a tap opens the tactics
     * dialog. It also switches which info row the icons show.
     */
    Switch personalTacticsSwitch;
    /**
     * Passed with ground to ScreenshotSaver so the capture includes the header above the pitch.
     */
    LinearLayout captureHeader;
    /**
     * Receives both the formation summary and, during a drag, nothing else; the hover preview goes
     * to the separate name view.
     */
    TextView statusText;

    /**
     * Team key read from the "tid" extra; every query and update in this activity filters on it.
     */
    String teamId = "";
    /**
     * Set after the first setupField so later focus changes do not build the pitch again.
     */
    boolean created = false;

    private int screenWidth = 0;
    /**
     * Horizontal and vertical insets of the playable area: 6% of the screen width and 16% of the
     * pitch height.
     */
    private int paddingX = 0;
    private int paddingY = 0;
    /**
     * Width between the horizontal insets; stored lx values on the 0..1040 scale are mapped onto
     * it.
     */
    private int fieldWidth = 0; // x축 길이
    /**
     * Height between the vertical insets; stored ly values on the 0..1040 scale are mapped onto
     * it.
     */
    private int fieldHeight = 0; // y축 길이

    /**
     * Last in-bounds icon margins during a drag, reused as the frozen spot once the finger leaves
     * ableLayout.
     */
    int savedX = 0;
    int savedY = 0;
    /**
     * Icon left and top at touch down; a cancelled drop returns the icon here and a swapped player
     * animates to here.
     */
    int dragLeft;
    int dragTop;

    // 포지션별 표시레이어 위치 정보 [width, height, x, y]
    int[][] positionBounds = null;
    /**
     * Indexed by position id 0..27 in the same order as positionBounds; used only for the drag
     * preview text.
     */
    String[] positionNames = {"GK", "SW", "RWB", "RB", "RCB", "CB", "LCB", "LB", "LWB", "RDM", "CDM", "LDM", "RM", "RCM", "CM", "LCM", "LM", "RAM", "CAM", "LAM", "RF", "CF", "LF", "RW", "RS", "ST", "LS", "LW"};

    private int dragState = 0; // 0: inside the movable area, 1: outside it (drop restores the old spot)
    /**
     * Set to 0 on ACTION_DOWN and 1 on ACTION_UP; MOVE events are handled only while it is 0, and
     * the initial -1 ignores moves with no prior down.
     */
    private int touchAction = -1;
    /**
     * Stays 0 when the platform dimension is not found.
     */
    int statusBarHeight = 0;
    /**
     * Starts as the dragged player's own position and becomes the index of the last zone the
     * finger passed over; on release it is the position the dragged player takes.
     */
    private int draggedPosition = 0;

    /**
     * Rows loaded for the team; stays null when the query returns nothing, which saveFormation
     * treats as an empty team.
     */
    private ArrayList<PlayerInfo> players = null;
    /**
     * Icon views in the same order as players, each carrying its PlayerInfo as tag; null until the
     * load runnable has run.
     */
    private ArrayList<RelativeLayout> playerLayouts = null;

    /**
     * Total of player levels at load time; drags and swaps do not change it.
     */
    int levelSum = 0;

    /**
     * Tactic code to color string, used as the background of each code chip.
     */
    Map<String, String> personalTacticsColors = new HashMap<>();

    /**
     * Resets one player's personal tactics to defaults: no codes and 2 for both participation
     * values, which populateInfoLayout treats as nothing to show. The code rows are deleted by
     * (tid, spid) while the participation columns are reset by (tid, seq). It is called whenever a
     * player's position changes, because the tactic choices offered depend on the position.
     */
    private void clearParticipation(final PlayerInfo info) {
        info.setCodes("");
        info.setParticipation1(2);
        info.setParticipation2(2);

        final DatabaseHelper dbHelper = new DatabaseHelper();
        dbHelper.openWithAttachments().execSQL("DELETE FROM myteam_dtl_person where tid = ? and spid = ?", new Object[]{teamId, info.getSpid()});
        dbHelper.openWithAttachments().execSQL("UPDATE myteam_dtl set participation1 = 2, participation2 = 2 where tid = ? and seq = ?", new Object[]{teamId, info.getSeq()});
        dbHelper.close();
    }

    /**
     * Builds the pitch: sizes it, computes the zone rectangles, loads the tactic colors and
     * players, inflates one icon per player and wires the tactics switch. It relies on the scroll
     * view already being measured, because that height caps the pitch height.
     */
    private void setupField() {
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        scrollView = findViewById(R.id.scrollView);

        ground = findViewById(R.id.ground);
        statusText = findViewById(R.id.statusTxt);
        captureHeader = findViewById(R.id.captureHeader);
        personalTacticsSwitch = findViewById(R.id.personal_tactics);

        // The pitch asks for 1.5 times the screen width and is capped at the scroll view height; a
        // 1080 px wide screen asks for 1620 px.
        double groundHeight = screenWidth * 1.5;

        if (groundHeight > scrollView.getHeight()) {
            groundHeight = scrollView.getHeight();
        }

        android.view.ViewGroup.LayoutParams p = ground.getLayoutParams();
        p.width = screenWidth;
        p.height = (int) groundHeight;
        ground.setLayoutParams(p);

        double displayHeight = ground.getWidth();

        // 포메이션 이동시 참고위치
        ableLayout = findViewById(R.id.ablelayout);
        ableLayout.setClickable(false);
        ableLayout.setFocusable(false);

        // ableLayout spans the pitch minus the same 6% and 16% insets stored in paddingX and
        // paddingY below.
        android.widget.RelativeLayout.LayoutParams params = PlayerViewUtil.createLayoutParams(screenWidth, (int) groundHeight,
                PlayerViewUtil.percentOf(screenWidth, 6), PlayerViewUtil.percentOf((int) groundHeight, 16),
                PlayerViewUtil.percentOf(screenWidth, 6), PlayerViewUtil.percentOf((int) groundHeight, 16));
        ableLayout.setLayoutParams(params);

        this.paddingX = PlayerViewUtil.percentOf(screenWidth, 6);
        this.paddingY = PlayerViewUtil.percentOf((int) groundHeight, 16);
        // Playable area is the pitch with one inset removed on each side.
        fieldWidth = screenWidth - this.paddingX * 2;
        fieldHeight = (int) groundHeight - this.paddingY * 2;

        // c is one fifth of the field width, the width of a wing column. c3 and c4 split the three
        // middle columns into narrow, wide, narrow with 2*c3 + c4 = 3*c. For fieldWidth 950: c =
        // 190, c2 = 27, c3 = 163, c4 = 244, and 163 + 244 + 163 = 570 = 3 * 190.
        int c = fieldWidth / 5;
        int c2 = c / 7;
        int c3 = c - c2;
        int c4 = c + (c2 * 2);
        // Vertical unit c5 is 5% of the field height; l1, l2 and l3 are 3, 4 and 6 units and set
        // the row heights and offsets of the zones.
        int c5 = PlayerViewUtil.percentOf(fieldHeight, 5);
        int l1 = c5 * 3;
        int l2 = c5 * 4;
        int l3 = c5 * 6;

        // 포지션별 표시레이어 위치 정보 [width, height, x, y]
        positionBounds = new int[][] {
            {0, 0, 0, 0},    // 0 GK
            {c, fieldHeight - (l3 * 3 + 6), this.paddingX + c * 2 + 2, this.paddingY + l3 * 3 + 6},    // 1 SW
            {c, l2, this.paddingX + c * 4 + 4, this.paddingY + l3 * 2 + 4},    // 2 RWB
            {c, fieldHeight - (l3 * 2 + l2 + 4), this.paddingX + c * 4 + 4, this.paddingY + l3 * 2 + l2 + 4},    // 3 RB
            {c, fieldHeight - (l3 * 2 + l1 + 5), this.paddingX + c * 3 + 3, this.paddingY + l3 * 2 + l1 + 5},    // 4 RCB
            {c, l1, this.paddingX + c * 2 + 2, this.paddingY + l3 * 2 + l1 + 5},    // 5 CB
            {c, fieldHeight - (l3 * 2 + l1 + 5), this.paddingX + c + 1, this.paddingY + l3 * 2 + l1 + 5},    // 6 LCB
            {c, fieldHeight - (l3 * 2 + l2 + 4), this.paddingX, this.paddingY + l3 * 2 + l2 + 4},    // 7 LB
            {c, l2, this.paddingX, this.paddingY + l3 * 2 + 4},    // 8 LWB
            {c3, l1, this.paddingX + (c3 + c4 + c) + 3, this.paddingY + l3 * 2 + 4},    // 9 RDM
            {c4, l1, this.paddingX + (c + c3) + 2, this.paddingY + l3 * 2 + 4},    // 10 CDM
            {c3, l1, this.paddingX + c + 1, this.paddingY + l3 * 2 + 4},    // 11 LDM
            {c, l3, this.paddingX + c * 4 + 4, this.paddingY + l3 + 2},    // 12 RM
            {c3, l1, this.paddingX + (c3 + c4 + c) + 3, this.paddingY + l1 * 3 + 3},    // 13 RCM
            {c4, l1, this.paddingX + (c + c3) + 2, this.paddingY + l1 * 3 + 3},    // 14 CM
            {c3, l1, this.paddingX + c + 1, this.paddingY + l1 * 3 + 3},    // 15 LCM
            {c, l3, this.paddingX, this.paddingY + l3 + 2},    // 16 LM
            {c3, l1, this.paddingX + (c3 + c4 + c) + 3, this.paddingY + l3 + 2},    // 17 RAM
            {c4, l1, this.paddingX + (c + c3) + 2, this.paddingY + l3 + 2},    // 18 CAM
            {c3, l1, this.paddingX + c + 1, this.paddingY + l3 + 2},    // 19 LAM
            {c3, l1, this.paddingX + (c3 + c4 + c) + 3, this.paddingY + l1 + 1},    // 20 RF
            {c4, l1, this.paddingX + (c + c3) + 2, this.paddingY + l1 + 1},    // 21 CF
            {c3, l1, this.paddingX + c + 1, this.paddingY + l1 + 1},    // 22 LF
            {c, l3, this.paddingX + c * 4 + 4, this.paddingY},    // 23 RW
            {c3, l1, (c3 + c4 + c) + this.paddingX + 3, this.paddingY},    // 24 RS
            {c4, l1, (c + c3) + this.paddingX + 2, this.paddingY},    // 25 ST
            {c3, l1, this.paddingX + c + 1, this.paddingY},    // 26 LS
            {c, l3, this.paddingX, this.paddingY},    // 27 LW
        };

        // Zone rows stack from the top inset: striker line at paddingY, F row at l1+1, AM row at
        // l3+2, CM row at 3*l1+3, DM and wing-back rows at 2*l3+4, full backs at 2*l3+l2+4, centre
        // backs at 2*l3+l1+5 and SW at 3*l3+6, the lower ones stretching to the field bottom. Each
        // x adds 1 px per column crossed, leaving 1 px gaps between columns. GK's all-zero row
        // only keeps indices aligned with position ids.
        positionLayouts = new RelativeLayout[positionBounds.length];
        // Each zone is an invisible, non-clickable overlay added before the icons, so icons draw
        // above it; onTouch shows the one under the finger.
        for (int i = 0; i < positionBounds.length; i++) {
            positionLayouts[i] = new RelativeLayout(this);
            params = PlayerViewUtil.createLayoutParams(positionBounds[i][0], positionBounds[i][1],
                    positionBounds[i][2], positionBounds[i][3],
                0, 0);
            positionLayouts[i].setLayoutParams(params);
            positionLayouts[i].setBackgroundResource(R.color.squad_chg_shadow2);
            positionLayouts[i].setClickable(false);
            positionLayouts[i].setFocusable(false);
            positionLayouts[i].setVisibility(View.INVISIBLE);
            ground.addView(positionLayouts[i]);
        }
        // Colors must be loaded before the icons are built, since populateInfoLayout looks up each
        // code's color in the map.
        loadPersonalTacticsColors();

        final DatabaseHelper dbHelper = new DatabaseHelper();

        // One row per team player with a non-negative positionid, ordered by it. codes is that
        // player's tactic codes joined by GROUP_CONCAT with its default comma separator, which
        // populateInfoLayout splits on.
        String query = "select a.*, (select positionname from position where positionid = a.positionid) positionname " +
                ", (select positionname from position where positionid = a.positionid2) positionname2 " +
                ", a.positionid pos1 " +
                ", (select GROUP_CONCAT(code) from myteam_dtl_person b where b.tid = a.tid and b.spid = a.spid) codes " +
                "from myteam_dtl a where a.tid = ? and a.positionid >= 0 order by a.positionid ;";

        Cursor cursor = dbHelper.openWithAttachments().rawQuery(query, new String[]{String.valueOf(teamId)});
        cursor.moveToFirst();

        Runnable runnable;
        // The do-while reads the first row unconditionally, so it only runs after the count check.
        // With no rows, players stays null and the runnable only dismisses the loading dialog,
        // leaving playerLayouts null as well.
        if (cursor.getCount() > 0) {
            players = new ArrayList<>();
            do {
                final PlayerInfo playerInfo = new PlayerInfo();
                playerInfo.setSpid(cursor.getString(cursor.getColumnIndex("spid")));
                playerInfo.setStr(cursor.getInt(cursor.getColumnIndex("str")));
                playerInfo.setPlayerId(cursor.getString(cursor.getColumnIndex("playerid")));
                playerInfo.setPlayerName(cursor.getString(cursor.getColumnIndex("playername")));
                playerInfo.setSeason(cursor.getString(cursor.getColumnIndex("season")));
                playerInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                playerInfo.setLx(cursor.getInt(cursor.getColumnIndex("lx")));
                playerInfo.setLy(cursor.getInt(cursor.getColumnIndex("ly")));
                playerInfo.setPositionId(cursor.getString(cursor.getColumnIndex("positionid")));
                playerInfo.setPos1(cursor.getString(cursor.getColumnIndex("pos1")));
                playerInfo.setSalary(cursor.getInt(cursor.getColumnIndex("salary")));

                playerInfo.setStrength(cursor.getInt(cursor.getColumnIndex("strength")));
                playerInfo.setStamina(cursor.getInt(cursor.getColumnIndex("stamina")));
                playerInfo.setAcceleration(cursor.getInt(cursor.getColumnIndex("acceleration")));
                playerInfo.setSprintSpeed(cursor.getInt(cursor.getColumnIndex("sprintspeed")));

                playerInfo.setJumping(cursor.getInt(cursor.getColumnIndex("jumping")));
                playerInfo.setAgility(cursor.getInt(cursor.getColumnIndex("agility")));
                playerInfo.setBalance(cursor.getInt(cursor.getColumnIndex("balance")));
                playerInfo.setSlidingTackle(cursor.getInt(cursor.getColumnIndex("slidingtackle")));

                playerInfo.setDribbling(cursor.getInt(cursor.getColumnIndex("dribbling")));
                playerInfo.setBallControl(cursor.getInt(cursor.getColumnIndex("ballcontrol")));
                playerInfo.setMarking(cursor.getInt(cursor.getColumnIndex("marking")));
                playerInfo.setStandingTackle(cursor.getInt(cursor.getColumnIndex("standingtackle")));

                playerInfo.setCrossing(cursor.getInt(cursor.getColumnIndex("crossing")));
                playerInfo.setShortPassing(cursor.getInt(cursor.getColumnIndex("shortpassing")));
                playerInfo.setFinishing(cursor.getInt(cursor.getColumnIndex("finishing")));
                playerInfo.setLongPassing(cursor.getInt(cursor.getColumnIndex("longpassing")));
                playerInfo.setShotPower(cursor.getInt(cursor.getColumnIndex("shotpower")));
                playerInfo.setHeadingAccuracy(cursor.getInt(cursor.getColumnIndex("headingaccuracy")));
                playerInfo.setLongShots(cursor.getInt(cursor.getColumnIndex("longshots")));
                playerInfo.setVolleys(cursor.getInt(cursor.getColumnIndex("volleys")));
                playerInfo.setCurve(cursor.getInt(cursor.getColumnIndex("curve")));
                playerInfo.setFreeKickAccuracy(cursor.getInt(cursor.getColumnIndex("freekickaccuracy")));
                playerInfo.setPenalties(cursor.getInt(cursor.getColumnIndex("penalties")));

                playerInfo.setInterceptions(cursor.getInt(cursor.getColumnIndex("interceptions")));
                playerInfo.setPositioning(cursor.getInt(cursor.getColumnIndex("positioning")));
                playerInfo.setVision(cursor.getInt(cursor.getColumnIndex("vision")));
                playerInfo.setReactions(cursor.getInt(cursor.getColumnIndex("reactions")));
                playerInfo.setAggression(cursor.getInt(cursor.getColumnIndex("aggression")));
                playerInfo.setComposure(cursor.getInt(cursor.getColumnIndex("composure")));

                playerInfo.setGkKicking(cursor.getInt(cursor.getColumnIndex("gkkicking")));
                playerInfo.setGkDiving(cursor.getInt(cursor.getColumnIndex("gkdiving")));
                playerInfo.setGkHandling(cursor.getInt(cursor.getColumnIndex("gkhandling")));
                playerInfo.setGkPositioning(cursor.getInt(cursor.getColumnIndex("gkpositioning")));
                playerInfo.setGkReflexes(cursor.getInt(cursor.getColumnIndex("gkreflexes")));
                playerInfo.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));

                playerInfo.setParticipation1(cursor.getInt(cursor.getColumnIndex("participation1")));
                playerInfo.setParticipation2(cursor.getInt(cursor.getColumnIndex("participation2")));
                playerInfo.setCodes(cursor.getString(cursor.getColumnIndex("codes")));
                playerInfo.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));

                players.add(playerInfo);
                // Accumulates without a reset; the created guard keeps this load from running a
                // second time and doubling it.
                levelSum += playerInfo.getLevel();
            } while (cursor.moveToNext());

            // Builds the icons on the UI thread and drops the loading dialog first.
            runnable = new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismissLoadingDialog();

                    playerLayouts = new ArrayList<>();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (int i = 0; i < players.size(); i++) {
                        final PlayerInfo playerInfo = players.get(i);

                        // Each icon's tag holds its PlayerInfo object; touches, swaps, status and
                        // saving all read and update that object.
                        final RelativeLayout pLayout = (RelativeLayout) inflater.inflate(R.layout.layout_playericon, null);
                        playerLayouts.add(pLayout);
                        pLayout.setTag(playerInfo);

                        ImageView season = pLayout.findViewById(R.id.season);
                        Picasso.get().load(App.getAppContext().getString(R.string.season_url, playerInfo.getSeason())).into(season);

                        ((TextView) pLayout.findViewById(R.id.level)).setText(playerInfo.getLevel() +"");
                        ((TextView) pLayout.findViewById(R.id.picon_playername)).setText(playerInfo.getPlayerName());
                        // 강화 등급 표시
                        int backRes = R.drawable.str1;
                        // Upgrade badge: str 2–4 uses the str2 style, 5–7 str5, 8–10 str8, and any
                        // other value keeps str1. For example, str 6 gets the str5 background and
                        // text color.
                        int bgColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str1t);
                        if ((playerInfo.getStr() == 2) || (playerInfo.getStr() == 3) || (playerInfo.getStr() == 4)) {
                            backRes = R.drawable.str2;
                            bgColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str2t);
                        } else if ((playerInfo.getStr() == 5) || (playerInfo.getStr() == 6) || (playerInfo.getStr() == 7)) {
                            backRes = R.drawable.str5;
                            bgColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str5t);
                        } else if ((playerInfo.getStr() == 8) || (playerInfo.getStr() == 9) || (playerInfo.getStr() == 10)) {
                            backRes = R.drawable.str8;
                            bgColor = PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.str8t);
                        }
                        ((TextView) pLayout.findViewById(R.id.str)).setText(getString(R.string.team13, playerInfo.getStr() + ""));
                        ((TextView) pLayout.findViewById(R.id.str)).setBackgroundResource(backRes);
                        ((TextView) pLayout.findViewById(R.id.str)).setTextColor(bgColor);

                        CircleImageView photo = pLayout.findViewById(R.id.picon_playericon);

                        ViewGroup.LayoutParams params = photo.getLayoutParams();
                        // The portrait is a square 11% of the screen width on each side.
                        params.height = PlayerViewUtil.percentOf(screenWidth, 11);
                        params.width = PlayerViewUtil.percentOf(screenWidth, 11);
                        photo.setLayoutParams(params);

                        TextView positionName = pLayout.findViewById(R.id.formation);

                        int position = Integer.parseInt(playerInfo.getPositionId());
                        Picasso.get().load(getString(R.string.player_url, playerInfo.getPhoto())).placeholder(R.drawable.player).into(photo);
                        // Position 0 gets the GK color but no touch listener, so the keeper can
                        // neither be dragged nor open the tactics dialog. Other ids are colored DF
                        // for 1–8, MF for 9–19 and FW from 20 up.
                        if (position == 0) {
                            bgColor = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.GK);
                            photo.setBorderColor(bgColor);
                            positionName.setTextColor(bgColor);
                        } else {
                            if (position < 9) {
                                bgColor = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.DF);
                            } else if (position < 20) {
                                bgColor = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.MF);
                            } else {
                                bgColor = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.FW);
                            }
                            photo.setBorderColor(bgColor);
                            positionName.setTextColor(bgColor);

                            // 터치이벤트 등록
                            pLayout.setOnTouchListener(FormationActivity.this);
                        }

                        positionName.setText(PlayerViewUtil.getPositionName(position));

                        // info1 matches the switch being off; info2 is filled now so toggling the
                        // switch only has to swap visibility.
                        pLayout.findViewById(R.id.layout_info1).setVisibility(View.VISIBLE);
                        populateInfoLayout((LinearLayout) pLayout.findViewById(R.id.layout_info2), playerInfo);

                        ground.addView(pLayout);

                        // Placement is posted so the icon has been measured first, because its
                        // width and height are needed to center it on the stored point.
                        pLayout.post(() -> placePlayerIcon(pLayout, playerInfo));
                    }
                }

                // 측정된 아이콘 크기로 중심을 맞춰 배치
                private void placePlayerIcon(RelativeLayout pLayout, PlayerInfo playerInfo) {
                    int w = pLayout.getWidth();
                    int h = pLayout.getHeight();

                    // Centers the icon on its stored point: lx and ly are scaled to the field size
                    // with scaleBy1040, half the icon size is subtracted and the inset is added
                    // back.
                    android.widget.RelativeLayout.LayoutParams params =
                            PlayerViewUtil.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                PlayerViewUtil.scaleBy1040(fieldWidth,playerInfo.getLx()) - (w / 2) + paddingX,
                                PlayerViewUtil.scaleBy1040(fieldHeight,playerInfo.getLy()) - (h / 2) + paddingY,
                                0, 0);
                    pLayout.setLayoutParams(params);
                    // The icon becomes visible only once it has its final margins.
                    pLayout.setVisibility(View.VISIBLE);
                }
            };
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismissLoadingDialog();
                }
            };
        }

        // setupField is reached from onWindowFocusChanged on the UI thread, so runOnUiThread runs
        // the runnable at once and playerLayouts is filled before updateStatusText is called
        // below.
        FormationActivity.this.runOnUiThread(runnable);

        cursor.close();
        dbHelper.close();

        // With no players this shows the empty-team toast instead of a summary.
        updateStatusText();

        // Switch on shows info2 (the tactics chips) and hides info1; off does the reverse. It does
        // nothing while no icons exist.
        personalTacticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (playerLayouts == null) return;
                if (checked) {
                    for (RelativeLayout pLayout : playerLayouts) {
                        pLayout.findViewById(R.id.layout_info1).setVisibility(View.INVISIBLE);
                        pLayout.findViewById(R.id.layout_info2).setVisibility(View.VISIBLE);
                    }
                } else {
                    for (RelativeLayout pLayout : playerLayouts) {
                        pLayout.findViewById(R.id.layout_info1).setVisibility(View.VISIBLE);
                        pLayout.findViewById(R.id.layout_info2).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds one icon's tactics chips from its PlayerInfo. It adds an up-arrow chip for
     * participation1 and a down-arrow chip for participation2 when each differs from the default
     * 2, then one chip per comma-separated code. Each code chip has its spaces turned into line
     * breaks and its background taken from personalTacticsColors. The row is cleared first, so
     * repeated calls replace the chips rather than append. Any exception is printed and leaves
     * whatever chips were already added.
     */
    private void populateInfoLayout(LinearLayout layout, PlayerInfo playerInfo) {
        try {
            layout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView textView;

            // participation1 of 3, for example, gives the two-line chip "▲" over "3".
            if (playerInfo.getParticipation1() != 2) {
                textView = (TextView) inflater.inflate(R.layout.item_personaltactics, null);
                textView.setText("▲\n" + playerInfo.getParticipation1());
                textView.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.FW));
                textView.setBackgroundColor(PlayerViewUtil.getColorCompat(this, R.color.harf_transparency2));
                layout.addView(textView);
            }

            if (playerInfo.getParticipation2() != 2) {
                textView = (TextView) inflater.inflate(R.layout.item_personaltactics, null);
                textView.setText("▼\n" + playerInfo.getParticipation2());
                textView.setTextColor(PlayerViewUtil.getColorCompat(this, R.color.stat3));
                textView.setBackgroundColor(PlayerViewUtil.getColorCompat(this, R.color.harf_transparency2));
                layout.addView(textView);
            }

            // isBlank covers null as well as empty codes, so players without tactics get no code
            // chips.
            if (!StringUtil.isBlank(playerInfo.getCodes())) {
                String[] codes = playerInfo.getCodes().split(",");
                for (String code : codes) {
                    textView = (TextView) inflater.inflate(R.layout.item_personaltactics, null);
                    textView.setText(code.replaceAll(" ", "\n"));
                    textView.setTextColor(PlayerViewUtil.getColorCompat(this, android.R.color.white));
                    textView.setBackgroundColor(Color.parseColor(personalTacticsColors.get(code)));
                    layout.addView(textView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the platform status bar height; the drag math subtracts it from raw y.
     */
    private void loadStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Runs from onCreate, so teamId is set before setupField queries with it.
     */
    private void setupToolbar() {
        //상단 툴바 생성
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.team58));
        setSupportActionBar(toolbar);

        // Enable back button in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        teamId = getIntent().getStringExtra("tid");
    }

    /**
     * Writes positionid, lx and ly of every icon to myteam_dtl keyed by (tid, seq), taking values
     * from the tags so drag results are saved. With no players it shows the team25 toast instead.
     */
    private void saveFormation() {
        if ((players != null) && !players.isEmpty()) {
            LoadingDialog.showLoadingDialog(this);

            DatabaseHelper dbHelper = new DatabaseHelper();
            for (RelativeLayout pLayout : playerLayouts) {
                final PlayerInfo playerInfo = (PlayerInfo) pLayout.getTag();

                String query = "update myteam_dtl set positionid = ? " +
                        "     , lx = ? " +
                        "     , ly = ? " +
                        "where tid = ? " +
                        "  and seq = ? ;";
                dbHelper.openWithAttachments().execSQL(query, new Object[]{
                        playerInfo.getPositionId() , playerInfo.getLx() , playerInfo.getLy() , teamId , playerInfo.getSeq()});
            }

            dbHelper.close();

            LoadingDialog.dismissLoadingDialog();
        } else {
            Toast toast = Toast.makeText(App.getAppContext(), getString(R.string.team25), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // The toast is cancelled 1200 ms after it is shown.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1200);
        }
    }

    /**
     * Fills personalTacticsColors from personal_tactics. Clearing first keeps a reload from mixing
     * old entries, and a code listed with several colors keeps the color of the last row read.
     */
    private void loadPersonalTacticsColors() {
        final DatabaseHelper dbHelper = new DatabaseHelper();
        Cursor cursor = dbHelper.openWithAttachments().rawQuery("select distinct \n" +
                "      code \n" +
                "      , color as col \n" +
                "from personal_tactics", null);
        cursor.moveToFirst();

        personalTacticsColors.clear();
        if (cursor.getCount() > 0) {
            do {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String color = cursor.getString(cursor.getColumnIndex("col"));
                personalTacticsColors.put(code, color);
            } while (cursor.moveToNext());
        }

        cursor.close();
        dbHelper.close();
    }

    /**
     * Rebuilds the status line from the level total, the totalSalary preference and a formation
     * string. Players are counted by position range: 1–8, then 9–19 split into 9–11, 12–16 and
     * 17–19 with empty sub-ranges left out, then 20–27. Four players in 1–8, four in 12–16 and two
     * in 20–27 give "4 - 4 - 2". With nobody in 9–19 the middle part reads "0", as in "4 - 0 - 2".
     * Without icons it only shows the team25 toast.
     */
    private void updateStatusText() {
        if (playerLayouts == null) {
            Toast toast = Toast.makeText(App.getAppContext(), getString(R.string.team25), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1200);
            return;
        }

        String formation;
        int position;
        int rating;
        int atkRate = 0;
        int midRate = 0;
        int dfsRate = 0;
        int attackerCount = 0;
        int midfielderCount = 0;
        int attackerMidCount = 0;
        int midCount = 0;
        int defensiveMidCount = 0;
        int defenderCount = 0;

        for (RelativeLayout pLayout : playerLayouts) {
            final PlayerInfo playerInfo = (PlayerInfo) pLayout.getTag();
            position = Integer.parseInt(playerInfo.getPositionId());
            if (position >= 0) {
                // Rating for the player's current position; ratings are summed per range and
                // divided by the range count below with integer division.
                rating = Integer.parseInt(PlayerViewUtil.computeRating(playerInfo, position, playerInfo.getStr(), playerInfo.getLevel()));

                if ((position > 0) && (position <= 8)) {
                    atkRate += rating;
                    attackerCount++;
                } else if ((position > 8) && (position <= 19)) {
                    midRate += rating;
                    midfielderCount++;

                    if ((position > 8) && (position <= 11)) attackerMidCount++;
                    if ((position > 11) && (position <= 16)) midCount++;
                    if ((position > 16) && (position <= 19)) defensiveMidCount++;
                } else if ((position > 19) && (position <= 27)) {
                    dfsRate += rating;
                    defenderCount++;
                }
            }
        }

        if (defenderCount > 0) dfsRate = dfsRate / defenderCount;
        if (midfielderCount > 0) midRate = midRate / midfielderCount;
        if (attackerCount > 0) atkRate = atkRate / attackerCount;
        // The first count starts the string; each later part is prefixed with " - ".
        formation = attackerCount + "";

        if (midfielderCount == 0) {
            formation += " - " + midfielderCount;
        } else {
            if (attackerMidCount > 0) formation += " - " + attackerMidCount;
            if (midCount > 0) formation += " - " + midCount;
            if (defensiveMidCount > 0) formation += " - " + defensiveMidCount;
        }

        formation = formation + " - " + defenderCount;

        statusText.setText(getString(R.string.team64, levelSum, AppPreferences.getPref("totalSalary"), formation));
    }

    /**
     * Shows either the drag status panel or the tactics switch, never both; the panel appears
     * while a zone is hovered and is hidden again at touch down and release.
     */
    private void setStatusVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.status).setVisibility(View.VISIBLE);
            personalTacticsSwitch.setVisibility(View.GONE);
        } else {
            findViewById(R.id.status).setVisibility(View.GONE);
            personalTacticsSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hit test in screen coordinates, inclusive on all four edges; raw touch values and
     * getLocationOnScreen share the same screen origin.
     */
    public boolean isPointInView(View targetView, int rawX, int rawY) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);

        return (rawX >= location[0] && rawX <= location[0] + targetView.getWidth() && rawY >= location[1] && rawY <= location[1] + targetView.getHeight());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only the layout, ads and toolbar are set up here; the pitch needs measured views, so it
        // is built on the first focus.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_formation);

        initAds2();

        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to use in the action bar
        getMenuInflater().inflate(R.menu.menu_formation, menu);

        // Hides the third item, index 2, of menu_formation.
        menu.getItem(2).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (id == R.id.action_save) {
            // Manual save; each completed drop also calls saveFormation.
            saveFormation();
            return true;

        } else if (id == R.id.action_capture) {
            // Capture asks for confirmation and then needs both storage permissions before
            // ScreenshotSaver stitches captureHeader and ground into one image.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
            // Drops the alpha byte so the color fits an HTML font tag; 0xFF3366CC becomes
            // "#3366cc".
            String hex = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0x00ffffff);
            builder.setTitle(Html.fromHtml("<font color='" + hex + "'>" + getString(R.string.comm55) + "</font>"));
            builder.setMessage(getString(R.string.comm56));

            builder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int permissionReadStorage = ContextCompat.checkSelfPermission(FormationActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    int permissionWriteStorage = ContextCompat.checkSelfPermission(FormationActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // -1 is PackageManager.PERMISSION_DENIED. If either permission is missing,
                    // both are requested with request code 2, which onRequestPermissionsResult
                    // handles.
                    if ((permissionReadStorage == -1) || (permissionWriteStorage == -1)) {
                        ActivityCompat.requestPermissions(FormationActivity.this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        // If these permissions have already been granted, save a screenshot
                        ScreenshotSaver.saveStitchedScreenshot(captureHeader, ground);
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 2 it reports a refused read permission with the comm53 toast.
        if (requestCode  == 2){
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast toast = Toast.makeText(this, getString(R.string.comm53), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Handles touches on outfield icons. With the switch off, DOWN, MOVE and UP run a
     * drag-and-drop; with it on, ACTION_DOWN opens the tactics dialog. Handled drag events return
     * true so the icon keeps receiving the rest of the gesture, and every other path returns
     * false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventAction = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        
        if (v instanceof RelativeLayout) {
            if (!personalTacticsSwitch.isChecked()) {
                // Touch down records the starting position id and margins; savedX and savedY start
                // there, so an immediate exit from ableLayout freezes the icon in place.
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    setStatusVisible(false);
    
                    touchAction = 0;
                    draggedPosition = Integer.parseInt(((PlayerInfo) v.getTag()).getPositionId());
                    dragLeft = v.getLeft();
                    dragTop = v.getTop();
                    savedX = dragLeft;
                    savedY = dragTop;
                    return true;
                } else if (eventAction == MotionEvent.ACTION_UP) {
                    setStatusVisible(false);
    
                    touchAction = 1;
                    // The finger was last outside ableLayout: the icon snaps back to its start,
                    // and no position change or save happens.
                    if (dragState == 1) {
                        ableLayout.setVisibility(View.INVISIBLE);
    
                        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
                        //절대 좌표 설정
                        params.leftMargin = dragLeft;
                        params.topMargin = dragTop;
                        
                        v.setLayoutParams(params);
                        v.invalidate();
    
                        dragState = 0;
                    } else {
                        // Dropped inside: the dragged player takes draggedPosition, and a player
                        // already on it is moved to the dragged player's old spot.
                        final String draggedPlayerSpid = ((PlayerInfo) v.getTag()).getSpid();
                        final PlayerInfo draggedPlayerInfo = (PlayerInfo) v.getTag();
                        // The swapped player copies the dragged player's position id, lx and ly
                        // before those fields are overwritten below, so it receives the old
                        // values.
                        for (final RelativeLayout pLayout : playerLayouts) {
                            final PlayerInfo playerInfo = (PlayerInfo) pLayout.getTag();
                            if (!draggedPlayerSpid.equals(playerInfo.getSpid())) {
                                if (draggedPosition == Integer.parseInt(playerInfo.getPositionId())) {
                                    playerInfo.setPositionId(draggedPlayerInfo.getPositionId());
                                    playerInfo.setLx(draggedPlayerInfo.getLx());
                                    playerInfo.setLy(draggedPlayerInfo.getLy());
    
                                    final CircleImageView photo = pLayout.findViewById(R.id.picon_playericon);
                                    final TextView positionName = pLayout.findViewById(R.id.formation);
                                    
                                    int color;
                                    int position = Integer.parseInt(playerInfo.getPositionId());
                                    if (position == 0) {
                                        color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.GK);
                                    } else if (position < 9) {
                                        color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.DF);
                                    } else if (position < 20) {
                                        color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.MF);
                                    } else {
                                        color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.FW);
                                    }
                                    photo.setBorderColor(color);
                                    positionName.setTextColor(color);
                                    pLayout.setTag(playerInfo);
                                    positionName.setText(PlayerViewUtil.getPositionName(position));

                                    android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) pLayout.getLayoutParams();

                                    // Offset from the swapped icon's current margins to the drag
                                    // start; margins (100, 400) and a start of (300, 200) give a
                                    // move of (+200, -200). The end listener then sets the real
                                    // margins, because a TranslateAnimation moves only the
                                    // drawing.
                                    int newX = dragLeft - params.leftMargin;
                                    int newY = dragTop - params.topMargin;

                                    TranslateAnimation animation = new TranslateAnimation(0, newX, 0, newY);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            //절대 좌표 설정
                                            params.leftMargin = dragLeft;
                                            params.topMargin = dragTop;
                                            
                                            pLayout.setLayoutParams(params);
                                            pLayout.invalidate();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    animation.setDuration(300);
                                    
                                    pLayout.startAnimation(animation);
                                    // The swapped player changed position, so its tactics are
                                    // reset and its chips redrawn.
                                    clearParticipation(playerInfo);
                                    populateInfoLayout((LinearLayout) pLayout.findViewById(R.id.layout_info2), playerInfo);
                                }
                            }
                        }
    
                        // positionChanged must be computed before setPositionId overwrites the old
                        // value.
                        boolean positionChanged = draggedPosition != Integer.parseInt(((PlayerInfo) v.getTag()).getPositionId());
                        ((PlayerInfo) v.getTag()).setPositionId(draggedPosition + "");
                        ((PlayerInfo) v.getTag()).setLx((int) ((float) (rawX - paddingX) * 1040 / (float) fieldWidth));
                        ((PlayerInfo) v.getTag()).setLy((int) ((float) (rawY - (paddingY + statusBarHeight + toolbar.getHeight())) * 1040 / (float) fieldHeight));
    
                        int color;
                        final CircleImageView photo = v.findViewById(R.id.picon_playericon);
                        final TextView positionName = v.findViewById(R.id.formation);
                        int position = Integer.parseInt(((PlayerInfo) v.getTag()).getPositionId());
                        if (position == 0) {
                            color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.GK);
                        } else if (position < 9) {
                            color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.DF);
                        } else if (position < 20) {
                            color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.MF);
                        } else {
                            color = PlayerViewUtil.getColorCompat(FormationActivity.this, R.color.FW);
                        }
                        photo.setBorderColor(color);
                        positionName.setTextColor(color);
                        v.setTag(draggedPlayerInfo);
                        positionName.setText(PlayerViewUtil.getPositionName(position));
                        
                        // 합산 재계산
                        updateStatusText();
    
                        // A drop back onto the same position keeps the tactics; a real move resets
                        // them.
                        if (positionChanged) {
                            clearParticipation(draggedPlayerInfo);
                            populateInfoLayout((LinearLayout) v.findViewById(R.id.layout_info2), draggedPlayerInfo);
                        }
    
                        // Every completed drop writes all icons to the database right away.
                        saveFormation();
                    }
                    
                    // All zones are hidden after either outcome.
                    for (RelativeLayout position : positionLayouts) {
                        if (position != null) position.setVisibility(View.INVISIBLE);
                    }
                    
                    return true;
                } else if (eventAction == MotionEvent.ACTION_MOVE && touchAction == 0) {
                    // Centers the icon under the finger, converting raw y into ground coordinates
                    // by removing the status bar and toolbar heights.
                    int left = rawX - (v.getWidth() / 2);
                    int top = rawY - (v.getHeight() / 2) - statusBarHeight - (int) toolbar.getHeight();
        
                    //Outside
                    if (!isPointInView(ableLayout, rawX, rawY)) {
                        ableLayout.setVisibility(View.VISIBLE);
                        dragState = 1;
                        top = savedY;
                        left = savedX;
                    } else {
                        ableLayout.setVisibility(View.INVISIBLE);
                        savedY = top;
                        savedX = left;
                        dragState = 0;
                    }
        
                    // Only the zone under the finger stays visible. The preview shows the current
                    // position with its rating above the candidate position with its rating, and
                    // draggedPosition follows the finger. If zones overlap, the highest matching
                    // index wins; over no zone, draggedPosition keeps its last value.
                    for (int k = 0; k < positionLayouts.length; k++) {
                        if (positionLayouts[k] != null) {
                            if (!isPointInView(positionLayouts[k], rawX, rawY)) {
                                positionLayouts[k].setVisibility(View.INVISIBLE);
                            } else {
                                positionLayouts[k].setVisibility(View.VISIBLE);

                                ((TextView) findViewById(R.id.name)).setText(positionNames[Integer.parseInt(((PlayerInfo) v.getTag()).getPositionId())]
                                        + " " + PlayerViewUtil.computeRating((PlayerInfo) v.getTag(),
                                        Integer.parseInt(((PlayerInfo) v.getTag()).getPositionId()),
                                        ((PlayerInfo) v.getTag()).getStr(),
                                        ((PlayerInfo) v.getTag()).getLevel()) + "\n▼\n" + positionNames[k] + " " + PlayerViewUtil.computeRating((PlayerInfo) v.getTag(),
                                        k,
                                        ((PlayerInfo) v.getTag()).getStr(),
                                        ((PlayerInfo) v.getTag()).getLevel()));
                                setStatusVisible(true);
    
                                draggedPosition = k;
                            }
                        }
                    }
                
                    // Applies the computed or frozen margins to move the icon.
                    android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
                    //절대 좌표 설정
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
        
                    v.setLayoutParams(layoutParams);
                    v.invalidate();
        
                    return true;
                }
            } else {
                // Tactics mode opens the dialog on touch down, and returns false.
                if ((eventAction == MotionEvent.ACTION_DOWN)) {
                    final PlayerInfo playerInfo = (PlayerInfo) v.getTag();

                    AlertDialog.Builder builder;
                    AlertDialog alertDialog;

                    //building all needed views
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  //레이아웃inflater 생성

                    final DatabaseHelper dbHelper = new DatabaseHelper();
                    // Loads the tactics offered for the player's position: personal_tactics rows
                    // whose pos_idx matches that position's pos_idx, ordered by pos_sub_idx so the
                    // rows of one group are adjacent.
                    Cursor cursor = dbHelper.openWithAttachments().rawQuery("SELECT " +
                                    "    pos_idx " +
                                    "    , pos_sub_idx " +
                                    "    , code " +
                                    "    , title " +
                                    "    , \"desc\" as des " +
                                    "    , color as col " +
                                    "FROM " +
                                    "    personal_tactics " +
                                    "where " +
                                    "    pos_idx in (" +
                                    "             SELECT" +
                                    "            pos_idx " +
                                    "       FROM" +
                                    "          position" +
                                    "            where" +
                                    "           positionid = ? " +
                                    "    ) " +
                                    "    order by " +
                                    "     pos_sub_idx, code ",
                            new String[]{playerInfo.getPositionId()});
                    cursor.moveToFirst();

                    Map<String, String> map;
                    List<List<Map<String, String>>> tacticsList = new ArrayList<>();
                    List<Map<String, String>> tempList = null;
                    // Consecutive rows with the same pos_sub_idx form one group, later shown as
                    // one spinner; sub indices 1, 1, 2 give the groups [row1, row2] and [row3]. A
                    // group is stored when the next one starts.
                    String tmpSubInx = "";
                    if (cursor.getCount() > 0) {
                        do {
                            String t_subIdx = cursor.getString(cursor.getColumnIndex("pos_sub_idx"));
                            if (!tmpSubInx.equals(t_subIdx)) {
                                tmpSubInx = t_subIdx;
                                if (tempList != null) tacticsList.add(tempList);
                                tempList = new ArrayList<>();
                            }
                            map = new HashMap<>();
                            map.put("pos_sub_idx", t_subIdx);
                            map.put("code", cursor.getString(cursor.getColumnIndex("code")));
                            map.put("title", cursor.getString(cursor.getColumnIndex("title")));
                            map.put("desc", cursor.getString(cursor.getColumnIndex("des")));
                            map.put("color", cursor.getString(cursor.getColumnIndex("col")));

                            tempList.add(map);
                        } while (cursor.moveToNext());

                        // 1개 단위 그룹일 경우 누락되는 것을 방지하기 위해 마지막 그룹을 리스트에 추가한다.
                        if ((tempList != null) && !tempList.isEmpty()) tacticsList.add(tempList);
                    }

                    cursor.close();
                    dbHelper.close();

                    // When the position offers no tactics, no dialog opens.
                    if (!tacticsList.isEmpty()) {
                        View pop_layout = inflater.inflate(R.layout.pop_personaltactics, null);

                        final Spinner participation1Spinner = pop_layout.findViewById(R.id.participation1);
                        final Spinner participation2Spinner = pop_layout.findViewById(R.id.participation2);
                        final LinearLayout tacticsLayout = pop_layout.findViewById(R.id.layout_tactics);

                        // Participation choices are "1", "2" and "3"; the selected index is the
                        // stored value minus one, so a stored 2 selects index 1.
                        String[] participation = new String[3];
                        for (int i = 0; i < 3; i++) {
                            participation[i] = (i + 1) + "";
                        }

                        ArrayAdapter<String> participationArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, participation);
                        participationArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
                        participation1Spinner.setAdapter(participationArrayAdapter);
                        participation1Spinner.setSelection(playerInfo.getParticipation1() - 1);

                        new ArrayAdapter<String>(this, R.layout.item_spinner, participation).setDropDownViewResource(R.layout.item_spinner);
                        participation2Spinner.setAdapter(participationArrayAdapter);
                        participation2Spinner.setSelection(playerInfo.getParticipation2() - 1);

                        for (List<Map<String, String>> tacticsItem : tacticsList) {
                            TacticsSpinnerAdapter tacticsSpinnerAdapter = new TacticsSpinnerAdapter(this, R.layout.item_spinner_tactics, tacticsItem);
                            tacticsSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_tactics);
                            final Spinner spinner = new Spinner(this);
                            spinner.setAdapter(tacticsSpinnerAdapter);

                            for (int i = 0; i < tacticsItem.size(); i++) {
                                map = tacticsItem.get(i);
                                // Pre-selects by substring match against the joined codes string;
                                // when several items match, the last one wins.
                                if ((playerInfo.getCodes() != null) && (playerInfo.getCodes().contains(map.get("code")))) {
                                    spinner.setSelection(i);
                                }
                            }

                            tacticsLayout.addView(spinner);
                        }

                        //creating AlertDialog
                        builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                        String hex = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0x00ffffff);
                        builder.setTitle(Html.fromHtml("<font color='" + hex + "'>" + playerInfo.getPlayerName() + "(" + PlayerViewUtil.getPositionName(Integer.parseInt(playerInfo.getPositionId())) + ")</font>"));
                        builder.setView(pop_layout);

                        builder.setNegativeButton(getString(R.string.comm03), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        // Saves the dialog: participation values first, then the code rows, then
                        // the in-memory copy and chips.
                        builder.setPositiveButton(getString(R.string.comm46), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final DatabaseHelper dbHelper = new DatabaseHelper();

                                dbHelper.openWithAttachments().execSQL("update myteam_dtl set participation1 = ? " +
                                        "     , participation2 = ? " +
                                        "where tid = ? " +
                                        "  and seq = ? ;", new Object[]{
                                        participation1Spinner.getSelectedItemPosition() + 1, participation2Spinner.getSelectedItemPosition() + 1,
                                        teamId, playerInfo.getSeq()});

                                // Code rows are replaced wholesale: delete all rows for (tid,
                                // spid), then insert one per spinner whose selected code splits
                                // into exactly two space-separated parts. t_codes rebuilds the
                                // same comma-joined form that the load query produces.
                                dbHelper.openWithAttachments().execSQL("DELETE FROM myteam_dtl_person where tid = ? and spid = ?", new Object[]{teamId, playerInfo.getSpid()});
                                String t_codes = "";
                                for (int i = 0; i < tacticsLayout.getChildCount(); i++) {
                                    Spinner spinner = (Spinner) tacticsLayout.getChildAt(i);
                                    Map<String, String> map = (Map<String, String>) spinner.getSelectedItem();
                                    if (map.get("code").split(" ").length == 2) {
                                        dbHelper.openWithAttachments().execSQL("INSERT INTO myteam_dtl_person (tid, spid, code) values (?, ?, ?)", new Object[]{
                                                teamId, playerInfo.getSpid(), map.get("code")});
                                        if (!t_codes.equals("")) t_codes += ",";
                                        t_codes += map.get("code");
                                    }
                                }
                                dbHelper.close();

                                // The tag object is updated to match, so the chips and any later
                                // dialog reflect the choice without reloading.
                                playerInfo.setParticipation1(participation1Spinner.getSelectedItemPosition() + 1);
                                playerInfo.setParticipation2(participation2Spinner.getSelectedItemPosition() + 1);
                                playerInfo.setCodes(t_codes);

                                populateInfoLayout((LinearLayout) v.findViewById(R.id.layout_info2), playerInfo);

                            }
                        });

                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Focus comes back after dialogs and other windows. The created flag builds the pitch only
     * once; otherwise the zones and icons would be added again and levelSum would grow. The
     * loading dialog shown here is dismissed by the load runnable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!created) {
                LoadingDialog.showLoadingDialog(this);
    
                loadStatusBarHeight();
                setupField();
                
                created = true;
            }
        }
    }
}
