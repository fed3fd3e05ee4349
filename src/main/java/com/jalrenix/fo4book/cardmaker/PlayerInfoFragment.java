/*
 * Player detail tab. bindPlayer fills the card header from a PlayerInfo and a JSON record, and
 * refreshStatViews recomputes every position rating, summary stat and detailed stat from the
 * selected grade (str), level and alternate position, which the three spinners change through
 * onItemSelected. Those three values and the player object survive recreation through
 * onSaveInstanceState; otherwise grade and level come from the launching intent. Views are bound
 * in onCreateView before onActivityCreated wires spinners and listeners. Menu items and clickable
 * views open dialogs for the BP chart, live-performance chart, team colours, ratings by position,
 * season comparison, bookmarking, rating and screen capture, most backed by asynchronous Retrofit
 * calls sharing one loading dialog.
 */
package com.jalrenix.fo4book.cardmaker;

import retrofit2.Callback;
import retrofit2.Response;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.CompareActivity;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.adapter.StrSpinnerAdapter;
import com.jalrenix.fo4book.adapter.TextSpinnerAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.DataCenterApi;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.ScreenshotSaver;
import com.nex3z.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlayerInfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    View rootView = null;

    /**
     * Set in onAttach. resolveActivity falls back to it when getActivity returns null, as happens
     * once the fragment is detached while a network callback is still pending.
     */
    Activity hostActivity = null;
    // 컨텐츠 키
    String spid = null;

    // 선수 정보
    PlayerInfo player = null;
    // 레벨
    int level = 0;
    // 강화
    int str = 1;
    // 변경 포지션
    int chgposition = 0;

    // 선수 사진
    ImageView img;
    // 이름
    TextView fullname;
    // 대표 포지션
    TextView ovr1;
    TextView ovr2;
    TextView ovr3;
    TextView ovr4;
    /**
     * ovr1_1 to ovr4_1 hold the rating that refreshStatViews computes for the position named in
     * the matching ovr label. Slots 2 to 4 become visible only when that position string is
     * non-blank.
     */
    TextView ovr1_1;
    TextView ovr2_1;
    TextView ovr3_1;
    TextView ovr4_1;

    // 리그 레이아웃
    LinearLayout leagueLaytout;
    // 리그 로고
    ImageView leagueid;
    TextView league_name;

    /**
     * teamid and team_nation are both hidden by bindPlayer when the player's team id is -1.
     */
    ImageView teamid;
    TextView team_nation;

    /**
     * Shown only when the record carries r68, together with the nationalrep image, which is looked
     * up in the activity rather than in rootView.
     */
    TextView nation;

    // 국가 이미지
    ImageView countriesid;
    TextView countries_name;
    // 나이
    TextView birth;
    // 타입
    TextView physical;
    // 조회수
    TextView viewcnt;
    // 평점
    TextView rating;
    // 토론 개수
    TextView commentcnt;
    // 토론 아이콘
    ImageView ratingicon;
    ImageView commenticon;
    // 요약스탯 1
    TextView summary1t;
    TextView summary1;
    // 요약스탯 2
    TextView summary2t;
    TextView summary2;
    // 요약스탯 3
    TextView summary3t;
    TextView summary3;
    // 요약스탯 4
    TextView summary4t;
    TextView summary4;
    // 요약스탯 5
    TextView summary5t;
    TextView summary5;
    // 요약스탯 6
    TextView summary6t;
    TextView summary6;
    // 특성들
    FlowLayout traitLayout;
    // 카드작업 시작
    TextView sprintSpeed1;
    /**
     * Each detailed stat view from sprintSpeed1 to gkpositioning is refreshed through
     * applyPlayerStatViewAlt with the base stat plus level and the grade. There are 34 of them,
     * the multiplier used for the total stat.
     */
    TextView acceleration;
    TextView finishing;
    TextView shotPower;
    TextView longShots;
    TextView positioning1;
    TextView volleys;
    TextView penalties;
    TextView shortPassing;
    TextView vision;
    TextView crossing;
    TextView longPassing;
    TextView freeKick;

    TextView curve;
    TextView dribbling;
    TextView ballControl;
    TextView agility;
    TextView balance;
    TextView reactions;
    TextView marking;
    TextView standingTackle;
    TextView interceptions;
    TextView headingAccuracy;
    TextView slidingTackle;

    TextView strength;
    TextView stamina;
    TextView aggression;
    TextView jumping;
    TextView composure;

    TextView gkdiving;
    TextView gkhandling;
    TextView gkkicking;
    TextView gkreflexes;

    TextView gkpositioning;
    // 카드작업 종료
    Spinner chgLv;
    /**
     * Grade spinner. Its position is str minus one, so str runs from 1 to 10.
     */
    Spinner chgStr;
    /**
     * Alternate-position spinner. Its position indexes AppConstants.positionCodes, and position 0
     * shows "-" in chgOvr instead of a rating.
     */
    Spinner chgPos;
    TextView bestOvr;
    RelativeLayout posByOvrBtn;
    /**
     * Rating at the alternate position chosen in chgPos, or "-" when chgposition is 0.
     */
    TextView chgOvr;

    // 그외 작업을 위한 멤버변수
    RatingBar skillmove;
    /**
     * The performance icon and number are switched to visible only for a non-zero change. The
     * number shows the absolute value and the icon carries the direction.
     */
    ImageView icPerformance;
    TextView performance;
    /**
     * Opens the same price dialog as the bp menu item.
     */
    CardView bpBtn;
    /**
     * Shows the player's total stats plus 34 per level and 34 times the grade adjustment, as
     * computed at the end of refreshStatViews.
     */
    TextView totalstatTxt;
    /**
     * Together with captureLayout, the header is stitched into one image by the capture action.
     * bindPlayer fills its name and season badge.
     */
    LinearLayout captureHeader;
    LinearLayout captureLayout;

    // 커리어
    LinearLayout careerViewOn;
    /**
     * careerTable receives one row per c1 entry. careerViewOn replaces careerViewOff only when c1
     * has at least one entry.
     */
    TableLayout careerTable;
    ScrollView careerViewScroll;
    LinearLayout careerViewOff;

    // 퍼포먼스 초기값
    int perf = 0;
    // 강화/레벨 선택값
    String[] strs;
    /**
     * Labels "1" to "5" for the level spinner, while strs holds "1" to "10" for both grade
     * spinners. Both are filled in onActivityCreated, so showPriceDialog relies on that having
     * run.
     */
    String[] levels;

    /**
     * Returns the live activity, or the one captured in onAttach when getActivity is null. It can
     * still return null if onAttach never received an Activity context, so late callbacks check it
     * before use.
     */
    final Activity resolveActivity() {
        if (getActivity() == null) {
            return hostActivity;
        } else {
            return getActivity();
        }
    }

    /* 북마크 등록 */
    private void saveBookmark(DialogInterface dialog, int which) {
        // Upserts a BOOKMARK row keyed by SPID. A COUNT query decides between INSERT and UPDATE,
        // so bookmarking the same card twice refreshes its stored fields instead of adding a
        // second row.
        final String spid = player.getSpid();
        String seasonId = player.getSeasonId();

        // 기존에 등록된 것이 존재하는지
        DatabaseHelper dbh = new DatabaseHelper();
        Cursor cursor = dbh.openWithAttachments().rawQuery("SELECT COUNT(1) CNT FROM BOOKMARK WHERE SPID = ?;", new String[]{
                spid
        });
        cursor.moveToFirst();
        // COUNT returns one row even when nothing matches, so moveToFirst always lands on a row,
        // and check is 0 for a card not yet bookmarked.
        int check = cursor.getInt(cursor.getColumnIndex("CNT"));
        cursor.close();

        // Builds an HTML snippet for the FOOT column. Foot type 1 shows the coloured 5 on the
        // right foot (오른발) and the other-foot rating on the left (왼발); type 2 swaps them; any
        // other type leaves the snippet empty.
        String foot = "";
        if (player.getFootType() == 1)
            foot += "&nbsp;&nbsp;왼발 " + player.getOtherFootRating() + " 오른발 <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>5</font>";
        else if (player.getFootType() == 2)
            foot += "&nbsp;&nbsp;왼발 <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>5</font> 오른발 " + player.getOtherFootRating();
        int messageId;
        // 북마크에 등록된 것이 없는 경우, 새로입력
        if (check == 0) {
            // Arguments are bound positionally in column order, and numeric fields are stored as
            // their decimal string form.
            dbh.openWithAttachments().execSQL(
                    "INSERT INTO BOOKMARK (SPID, SEASON, POS, OVR, HEIGHT, WEIGHT, BODY, FOOT, PHOTO, PLAYERNAME, TEAMNAME, SALARY, FAME) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
                    , new String[]{
                            spid,
                            seasonId,
                            player.getPrimaryPosition(),
                            "" + player.getOvr(),
                            "" + player.getHeight(),
                            "" + player.getWeight(),
                            PlayerViewUtil.getBodyTypeName(player.getBodyType()),
                            foot,
                            player.getPhotoId(),
                            player.getPlayerName(),
                            player.getTeamName(),
                            "" + player.getSalary(),
                            PlayerViewUtil.getPlayerTypeName(player.getPlayerType())
                    }
            );

            // Separate message resources tell the user whether the card was newly bookmarked or
            // updated.
            messageId = R.string.pinfo41;
        }
        // 기존에 존재하는 경우는 갱신
        else {
            dbh.openWithAttachments().execSQL(
                    "UPDATE BOOKMARK SET SEASON = ?, POS = ?, OVR = ?, HEIGHT = ?, WEIGHT = ?, BODY = ?, " +
                            "FOOT = ?, PHOTO = ?, PLAYERNAME = ?, TEAMNAME = ?, SALARY = ?, FAME = ? WHERE SPID = ?;"
                    , new String[]{
                            seasonId,
                            player.getPrimaryPosition(),
                            "" + player.getOvr(),
                            "" + player.getHeight(),
                            "" + player.getWeight(),
                            PlayerViewUtil.getBodyTypeName(player.getBodyType()),
                            foot,
                            player.getPhotoId(),
                            player.getPlayerName(),
                            player.getTeamName(),
                            "" + player.getSalary(),
                            PlayerViewUtil.getPlayerTypeName(player.getPlayerType()),
                            spid
                    }
            );
            messageId = R.string.pinfo42;
        }

        // 토스트 출력
        final String toastText = getString(messageId);
        // The database is closed only after both statements; the toast text was already read with
        // getString.
        dbh.close();
        final Toast toast = Toast.makeText(resolveActivity(), toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The toast is cancelled after 1200 ms, cutting the LENGTH_SHORT display short. The
        // Handler binds to the current looper, which here is the UI thread of the dialog click.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1200);
    }

    /**
     * Opens another PlayerInfoActivity for the chosen season's spid with no transition animation,
     * then closes the season dialog. It starts the activity from hostActivity directly rather than
     * through resolveActivity.
     */
    private void openPlayerInfo(String spid, final AlertDialog dialog, View v) {
        Intent playerInfoIntent = new Intent(hostActivity, PlayerInfoActivity.class);
        playerInfoIntent.putExtra("spid", spid);
        hostActivity.startActivity(playerInfoIntent);
        hostActivity.overridePendingTransition(0, 0);

        dialog.dismiss();
    }

    /**
     * Starts CompareActivity with this card as spid1 and the chosen season's card as spid2, then
     * closes the season dialog.
     */
    private void openCompare(final String spid, final AlertDialog dialog, View v) {
        Intent playerInfoIntent = new Intent(resolveActivity(), CompareActivity.class);
        playerInfoIntent.putExtra("spid1", player.getSpid());
        playerInfoIntent.putExtra("spid2", spid);
        resolveActivity().startActivity(playerInfoIntent);
        resolveActivity().overridePendingTransition(0, 0);

        dialog.dismiss();
    }

    /* 강화/레벨 포지션별 OVR 확인 */
    private void showPositionByOvr() {
        // Fills one label per position with buildPositionSpan at the current grade and level. Each
        // call pairs a view id with its numeric position code, so a label and its code must be
        // changed together.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        // Masking with 0xffffff drops the alpha byte, so the font tag gets an RGB value. For
        // example, 0xFF12AB34 becomes "#12ab34".
        final String colorString = "#" + Integer.toHexString(
                ContextCompat.getColor(getContext(), R.color.point1) & 0xffffff);
        alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                getString(R.string.pinfo83, player.getPlayerName()) + "</font>"));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_positionbyovr, null);

        ((TextView) view.findViewById(R.id.pos_st)).setText(
                PlayerViewUtil.buildPositionSpan(player,25, str, level));
        ((TextView) view.findViewById(R.id.pos_lw)).setText(
                PlayerViewUtil.buildPositionSpan(player,27, str, level));
        ((TextView) view.findViewById(R.id.pos_cf)).setText(
                PlayerViewUtil.buildPositionSpan(player,21, str, level));
        ((TextView) view.findViewById(R.id.pos_rw)).setText(
                PlayerViewUtil.buildPositionSpan(player,23, str, level));
        ((TextView) view.findViewById(R.id.pos_cam)).setText(
                PlayerViewUtil.buildPositionSpan(player,18, str, level));
        ((TextView) view.findViewById(R.id.pos_lm)).setText(
                PlayerViewUtil.buildPositionSpan(player,16, str, level));
        ((TextView) view.findViewById(R.id.pos_cm)).setText(
                PlayerViewUtil.buildPositionSpan(player,14, str, level));
        ((TextView) view.findViewById(R.id.pos_rm)).setText(
                PlayerViewUtil.buildPositionSpan(player,12, str, level));
        ((TextView) view.findViewById(R.id.pos_cdm)).setText(
                PlayerViewUtil.buildPositionSpan(player,10, str, level));
        ((TextView) view.findViewById(R.id.pos_lwb)).setText(
                PlayerViewUtil.buildPositionSpan(player,8, str, level));
        ((TextView) view.findViewById(R.id.pos_rwb)).setText(
                PlayerViewUtil.buildPositionSpan(player,2, str, level));
        ((TextView) view.findViewById(R.id.pos_lb)).setText(
                PlayerViewUtil.buildPositionSpan(player,7, str, level));
        ((TextView) view.findViewById(R.id.pos_cb)).setText(
                PlayerViewUtil.buildPositionSpan(player,5, str, level));
        ((TextView) view.findViewById(R.id.pos_rb)).setText(
                PlayerViewUtil.buildPositionSpan(player,3, str, level));
        ((TextView) view.findViewById(R.id.pos_sw)).setText(
                PlayerViewUtil.buildPositionSpan(player,1, str, level));
        ((TextView) view.findViewById(R.id.pos_gk)).setText(
                PlayerViewUtil.buildPositionSpan(player,0, str, level));

        alert.setView(view);
        alert.setPositiveButton(
                getContext().getString(R.string.comm62),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
        alert.create().show();
    }

    /* 시즌간 선수 비교 */
    private void showSeasonCompare(JSONArray seasons){
        // Lists other seasons of this player, one table row per JSON object. r1 selects the season
        // badge image, r2 is the shown name and r0 is the spid used by the row's info and compare
        // buttons.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        final String colorString = "#" + Integer.toHexString(
                ContextCompat.getColor(getContext(), R.color.point1) & 0xffffff);
        alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                getString(R.string.pinfo92, "" + seasons.length()) + "</font>"));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_teamcolorable, null);
        TableLayout teamLayout = view.findViewById(R.id.tableLayout);

        alert.setView(view);
        // The null listener is replaced when the dialog shows: TeamColorShowListener installs a
        // handler that only dismisses it.
        alert.setPositiveButton(hostActivity.getString(R.string.comm62), null);

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new TeamColorShowListener(this, dialog));

        // A row whose JSON lookup fails is logged and skipped; the remaining rows are still added.
        for (int i = 0; i < seasons.length(); i++) {
            try {
                JSONObject season = seasons.getJSONObject(i);

                TableRow row = (TableRow) inflater.inflate(R.layout.item_seasoncompare, null);

                Picasso.get()
                        .load(getString(R.string.season_url, season.getString("r1")))
                        .into((ImageView) row.findViewById(R.id.season));
                ((TextView) row.findViewById(R.id.name)).setText(season.getString("r2"));

                LinearLayout btnPlayerInfo = row.findViewById(R.id.btn_playerinfo);
                LinearLayout btnCompare = row.findViewById(R.id.btn_playercompare);
                // Declared inside the loop, so each row's lambdas capture their own season's spid.
                final String spid = season.getString("r0");
                btnPlayerInfo.setOnClickListener(v -> openPlayerInfo(spid, dialog, v));
                btnCompare.setOnClickListener(v -> openCompare(spid, dialog, v));

                teamLayout.addView(row);
            } catch (JSONException err) {
                Log.e("error", Log.getStackTraceString(err));
            }
        }

        dialog.show();
    }

    /* 가격/퍼포먼스 차트 그리기 */
    final void drawChart(LineChart chart, JSONObject response, String mode) {
        // Draws the price chart (mode "BP") and the live-performance chart (mode "PERF"). It
        // builds one entry per time label. On a chart with no data set it styles everything from
        // scratch; otherwise it swaps in the new entries and keeps the earlier style and axes.
        try {
            // Removes a trailing null by text replacement, so [1,2,null] becomes [1,2]. Only a
            // null that is the last element and follows a comma is removed.
            JSONArray jsonTime = new JSONArray(response.getJSONArray("time").toString().replaceAll(",null]", "]"));
            JSONArray jsonPrice = new JSONArray(response.getJSONArray("value").toString().replaceAll(",null]", "]"));

            // 최대 값 변수
            float maxValue = 0f;
            // minValue starts very large so the first value replaces it. maxValue starts at 0, so
            // it never ends below 0.
            float minValue = 1E33F;

            // Data 생성
            String[] values = new String[jsonTime.length()];
            ArrayList<Entry> entries = new ArrayList<>();
            // Iterates over the time labels and reads prices at the same index. value must have at
            // least as many elements as time, or getLong throws and the whole draw is skipped
            // through the catch.
            for (int i = 0; i < jsonTime.length(); i++) {
                float value = jsonPrice.getLong(i);
                if ("PERF".equals(mode)) {
                    // PERF values are shifted by the player's OVR minus the base perf. With OVR
                    // 100 and perf 2, a raw 3 is plotted at 101.
                    value += player.getOvr() - perf;
                }
                if (value > maxValue) maxValue = value;
                if (value < minValue) minValue = value;
                values[i] = jsonTime.getString(i);
                entries.add(new Entry(i, value));
            }

            LineDataSet lineData = null;
            int color;
            // The first draw on a chart creates and styles its data set. Later draws, such as
            // another level picked in the price dialog, only replace the entries.
            if (chart.getData() == null || ((LineData) chart.getData()).getDataSetCount() <= 0) {
                lineData = new LineDataSet(entries, mode);
                // Only BP uses the smoothed cubic line; the colour resource also differs per mode
                // and is reused for axis text below.
                if ("BP".equals(mode)) {
                    lineData.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    color = R.color.point1;
                } else {
                    color = R.color.front1;
                }
                // style
                lineData.setCubicIntensity(0.2f);
                lineData.setDrawFilled(true);
                lineData.setDrawCircles(false);
                lineData.setLineWidth(1.8f);
                lineData.setCircleRadius(4f);
                lineData.setCircleColor(Color.WHITE);
                lineData.setHighLightColor(Color.WHITE);
                lineData.setColor(PlayerViewUtil.getColorCompat(getContext(), color));
                lineData.setFillColor(PlayerViewUtil.getColorCompat(getContext(), color));
                lineData.setFillAlpha(100);
                lineData.setDrawHorizontalHighlightIndicator(false);
                lineData.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet, com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider dataProvider) {
                        // The filled area extends down to y = -10 instead of stopping at the axis
                        // line.
                        return -10F;
                    }
                });

                // ReCreate
                LineData oLineData = new LineData(lineData);
                oLineData.setValueTextSize(9f);
                oLineData.setDrawValues(false);

                // chart Style
                chart.setDrawBorders(false);
                chart.getDescription().setEnabled(false);
                chart.getXAxis().setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
                chart.getAxisRight().setEnabled(true);
                chart.getAxisLeft().setEnabled(true);
                chart.getAxisLeft().setDrawGridLines(true);
                chart.getAxisLeft().setTextColor(PlayerViewUtil.getColorCompat(getContext(), color));
                // PERF pins the left axis to 3 below the minimum and 3 above the maximum; BP
                // leaves the axis range to the chart library.
                if ("PERF".equals(mode)) {
                    chart.getAxisLeft().setAxisMaximum(maxValue + 3f);
                    chart.getAxisLeft().setAxisMinimum(minValue - 3f);
                }
                chart.getAxisRight().setDrawGridLines(false);
                chart.getXAxis().setDrawGridLines(false);
                chart.getXAxis().setDrawAxisLine(false);
                chart.getXAxis().setTextColor(PlayerViewUtil.getColorCompat(getContext(), color));
                chart.getLegend().setEnabled(false);
                chart.setScaleEnabled(false);
                chart.setPinchZoom(false);
                chart.setDoubleTapToZoomEnabled(false);
                chart.getXAxis().setGranularity(1f);
                chart.getXAxis().setGranularityEnabled(true);
                // X labels are the time strings by index. The right axis gets blank labels of
                // matching digit width, and the left axis gets abbreviated numbers.
                chart.getXAxis().setValueFormatter(new LabelArrayFormatter(values));
                chart.getAxisRight().setValueFormatter(new PlayerInfoFragment.BlankValueFormatter());
                chart.getAxisLeft().setValueFormatter(new PlayerInfoFragment.AbbreviatedValueFormatter());

                // MarkerView
                ChartMarkerView markerView = new ChartMarkerView(getContext(), R.layout.custom_marker_view, jsonPrice, mode);
                chart.setMarker(markerView);

                // set Data
                chart.setData(oLineData);
            } else {
                ((LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0)).setValues(entries);

                // MarkerView
                ChartMarkerView markerView = new ChartMarkerView(getContext(), R.layout.custom_marker_view, jsonPrice, mode);
                chart.setMarker(markerView);

                ((LineData) chart.getData()).notifyDataChanged();
                // Both the data and the chart are notified so ranges are recalculated before
                // invalidate redraws.
                chart.notifyDataSetChanged();
            }
            chart.invalidate();
        } catch (JSONException e) {
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    /**
     * Popup for a highlighted point. It is an inner class so it can read the fragment's player and
     * perf. The shown figure comes from the raw JSON array at the entry's x index, falling back to
     * the plotted y if that lookup fails.
     */
    public class ChartMarkerView extends MarkerView {
        /**
         * Field initializers run after the superclass constructor has inflated layoutResource, so
         * tvContent can already be found here.
         */
        private TextView contentView = (TextView) findViewById(R.id.tvContent);
        private JSONArray arrY;
        private String mode;

        public ChartMarkerView(Context context, int layoutResource, JSONArray jsonPrice, String mode) {
            super(context, layoutResource);
            this.arrY = jsonPrice;
            this.mode = mode;
        }

        // 각 Entry의 표시 설정
        @Override
        public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
            long price = new Float(e.getY()).longValue();
            try {
                // x is the array index used when the entries were built, so it points back at the
                // raw value for that point.
                long checkBP = arrY.getLong((int)e.getX());
                price = checkBP;
            } catch (JSONException e1) {
                Log.e("error", Log.getStackTraceString(e1));
            }
            if ("BP".equals(mode))
                contentView.setText(PlayerViewUtil.formatNumber(price) + " " + mode);
            else if ("PERF".equals(mode))
                contentView.setText((int)price + player.getOvr() - perf + "");
            super.refreshContent(e, highlight);
        }

        // Marker 위치 조정
        private com.github.mikephil.charting.utils.MPPointF cachedOffset;
        @Override
        public com.github.mikephil.charting.utils.MPPointF getOffset() {
            // The offset is computed once from the first measured size. It centres the marker
            // horizontally and places it above the point.
            if (cachedOffset == null) {
                cachedOffset = new com.github.mikephil.charting.utils.MPPointF(-(getWidth() / 2), -getHeight());
            }
            return cachedOffset;
        }
    }

    /**
     * Maps an axis position to the time label at that index; positions outside 0 to length-1 give
     * an empty label. Fractions are truncated, and the granularity of 1 set in drawChart keeps
     * positions whole.
     */
    public class LabelArrayFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {
        private String[] values;
        public LabelArrayFormatter(String[] values){
            this.values = values;
        }
        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
            if (value >= 0 && value < values.length) {
                return values[(int) value];
            } else {
                return "";
            }
        }
    }

    /**
     * 값의 자릿수만큼 공백을 반환하는 포매터.
     */
    public class BlankValueFormatter implements com.github.mikephil.charting.formatter.IValueFormatter, com.github.mikephil.charting.formatter.IAxisValueFormatter {
        private DecimalFormat mFormat;
        public BlankValueFormatter() {
            mFormat = new DecimalFormat("###");
        }
        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
            return formatPadding(value);
        }
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                        com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
            return formatPadding(value);
        }

        /**
         * Counts the characters of the rounded number: 12345.6 formats as "12346" and yields five
         * spaces. The label reserves width but shows nothing.
         */
        private String formatPadding(double price) {
            mFormat = new DecimalFormat("###");
            String bpStr = mFormat.format(price);
            int len = bpStr.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < len; i++)
                sb.append(" ");
            return sb.toString();
        }
    }

    /**
     * 큰 값을 만/억 단위로 줄여 표시하는 포매터.
     */
    public class AbbreviatedValueFormatter implements com.github.mikephil.charting.formatter.IValueFormatter, com.github.mikephil.charting.formatter.IAxisValueFormatter {
        private DecimalFormat mFormat;
        private String unit;

        public AbbreviatedValueFormatter() {
            unit = "";
            mFormat = new DecimalFormat("###");
        }
        public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
            return formatAbbreviated(value) + unit;
        }
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                        com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
            return formatAbbreviated(value) + unit;
        }

        /**
         * Picks the unit from the digit count of the rounded integer. More than 8 digits divides
         * by 100000000 and appends 억; 5 to 8 digits divides by 10000 and appends 만; up to 4 digits
         * is printed as is. For example, 123456 shows as 12.3만 and 250000000 as 2.5억.
         */
        private String formatAbbreviated(double price) {
            mFormat = new DecimalFormat("###");
            String bpStr = mFormat.format(price);
            int len = bpStr.length();
            mFormat = new DecimalFormat("###.#");
            if (len > 8)
                bpStr = mFormat.format(Double.parseDouble(bpStr) / 100000000) + "억";
            else if (len > 4)
                bpStr = mFormat.format(Double.parseDouble(bpStr) / 10000) + "만";
            return bpStr;
        }
    }

    /* 선수 정보 바인딩 */
    public void bindPlayer(PlayerInfo p, JSONObject r) {
        // Stores the player first, because refreshStatViews further down reads it. The record must
        // hold r63, r64, r65 and r67, with r63 and r65 as integer strings; a missing or bad key
        // throws into the catch at the end, which finishes the activity.
        try {
            // 전역 변수에 초기화
            this.player = p;

            // 선수 사진
            Picasso.get()
                    .load(getString(R.string.player_url, this.player.getPhotoId()))
                    .placeholder(R.drawable.player)
                    .into(this.img);

            // 선수 이름
            fullname.setText(this.player.getFullName());

            // 리그 정보 (값이 있을 때만 표시)
            if (r.has("r70") && !StringUtil.isBlank(r.getString("r70"))) {
                Picasso.get()
                        .load(getString(R.string.league_url, r.getString("r69")))
                        .into(leagueid);
                league_name.setText(r.getString("r70"));
                leagueLaytout.setVisibility(View.VISIBLE);
            }

            // 팀 정보 (팀이 없으면 숨김)
            if (this.player.getTeamId() == -1) {
                teamid.setVisibility(View.GONE);
                team_nation.setVisibility(View.GONE);
            }
            else {
                Picasso.get()
                        .load(getString(R.string.team_url2, this.player.getTeamId()))
                        .into(teamid);
                team_nation.setText(this.player.getTeamName());
            }

            // 생년월일, 급여, 선수 타입
            birth.setText(this.player.getBirthYear() + "."
                    + PlayerViewUtil.padLeft(this.player.getBirthMonth() + "", 2, "0")
                    + "." + PlayerViewUtil.padLeft(this.player.getBirthDay() + "", 2, "0")
                    + "  급여 " +
                    this.player.getSalary()
                    + "  " +
                    PlayerViewUtil.getPlayerTypeName(this.player.getPlayerType())
            );

            // 선수 체형
            String bodyTypeTxt = "";
            bodyTypeTxt += this.player.getHeight() + "cm " +
                    this.player.getWeight() + "kg&nbsp;&nbsp;" +
                    PlayerViewUtil.getBodyTypeName(this.player.getBodyType());
            // Same foot rules as saveBookmark, but colours the 5 with point2. Html.fromHtml
            // renders the nbsp entities and font tags.
            if (this.player.getFootType() == 1)
                bodyTypeTxt += "&nbsp;&nbsp;왼발 " + this.player.getOtherFootRating() + " 오른발 <font color='" + PlayerViewUtil.getHexColor(R.color.point2) + "'>5</font>";
            else if (this.player.getFootType() == 2)
                bodyTypeTxt += "&nbsp;&nbsp;왼발 <font color='" + PlayerViewUtil.getHexColor(R.color.point2) + "'>5</font> 오른발 " + this.player.getOtherFootRating();
            physical.setText(Html.fromHtml(bodyTypeTxt));

            // 조회수
            int viewValue = Integer.parseInt(r.getString("r63"));
            // %,d inserts the default locale's grouping separator, so 12345 becomes 12,345.
            viewcnt.setText(String.format("%,d", viewValue));
            // 평점
            String ratingValue = r.getString("r64");
            rating.setText(ratingValue);
            // 토론 개수
            int commentValue = Integer.parseInt(r.getString("r65"));
            commentcnt.setText(String.format("%,d", commentValue));

            // 요약 스탯 이름 변경
            String[] stats = new String[]{
                    "스피드", "슛", "패스",
                    "드리블", "수비", "피지컬"
            };
            // Position code "0", the code showPositionByOvr uses for pos_gk, switches the six
            // summary labels to the goalkeeper set.
            if ("0".equals(this.player.getPrimaryPosition())) {
                stats = new String[]{
                        "다이빙", "핸들링", "킥",
                        "반응속도", "스피드", "위치선정"
                };
            }
            summary1t.setText(stats[0]);
            summary2t.setText(stats[1]);
            summary3t.setText(stats[2]);
            summary4t.setText(stats[3]);
            summary5t.setText(stats[4]);
            summary6t.setText(stats[5]);

            // 국가 이미지 및 정보
            Picasso.get().load(getString(R.string.countries_url, this.player.getNationId()))
                    .into(countriesid);
            countries_name.setText(this.player.getNationName());
            if (r.has("r68")) { // 국가대표가 있는 경우
                ImageView national = resolveActivity().findViewById(R.id.nationalrep);
                Picasso.get()
                        .load(getString(R.string.team_url2, r.getString("r68")))
                        .into(national);
                national.setVisibility(View.VISIBLE);
                nation.setVisibility(View.VISIBLE);
                nation.setText(getString(R.string.pinfo78));
            }

            // 퍼포먼스 정보: 0일 경우 표시 X, 상승/하락에 따라 아이콘 표시
            if (this.player.getPerfChange() > 0) {
                icPerformance.setImageResource(R.drawable.ic_liveperf_up);
                performance.setText(this.player.getPerfChange() + "");
                icPerformance.setVisibility(View.VISIBLE);
                performance.setVisibility(View.VISIBLE);
            } else if (this.player.getPerfChange() < 0) {
                icPerformance.setImageResource(R.drawable.ic_liveperf_down);
                // A negative change is shown as its absolute value with the down icon, so -3 shows
                // 3.
                performance.setText(this.player.getPerfChange() * -1 + "");
                icPerformance.setVisibility(View.VISIBLE);
                performance.setVisibility(View.VISIBLE);
            }

            // 특성
            if (!StringUtil.isBlank(this.player.getTraits())) {
                // Turns bracketed traits such as "[12][34]" into "12,34" before splitting.
                // getTraitName then maps each piece to a label view in traitLayout.
                String traitsStr = this.player.getTraits()
                        .replaceAll("\\]\\[", ",")
                        .replaceAll("\\[", "")
                        .replaceAll("\\]", "");
                String[] traits = traitsStr.split(",");
                for (final String trait : traits) {
                    LayoutInflater inflater2 = (LayoutInflater) resolveActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    TextView txtTrait2 = (TextView) inflater2.inflate(R.layout.item_trait, null);
                    txtTrait2.setText(PlayerViewUtil.getTraitName(trait));
                    traitLayout.addView(txtTrait2);
                }
            }

            // 최고 포지션 표시
            this.bestOvr.setText(PlayerViewUtil.getBestPositions(this.player));

            // 라이브 퍼포먼스 base 값 저장
            perf = r.getInt("r67");

            // 레이아웃 Inflater
            LayoutInflater inflater = (LayoutInflater) resolveActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 캡쳐 레이아웃 정보 설정
            TextView name = captureHeader.findViewById(R.id.name);
            name.setText(this.player.getPlayerName());
            ImageView season = captureHeader.findViewById(R.id.season);
            Picasso.get()
                    .load(getString(R.string.season_url, this.player.getSeasonId()))
                    .into(season);

            // 스탯 초기화
            refreshStatViews();

            // 커리어 표시
            if (r.has("c1")) {
                // Each c1 entry becomes one row. The range text is r0 ~ r1, with an r1 of "0"
                // replaced by blank padding. r2 is the team name, and r4 equal to "Y" appends a
                // bracketed suffix.
                JSONArray carries = r.getJSONArray("c1");
                if (carries.length() > 0) {
                    careerViewOff.setVisibility(View.GONE);
                    careerViewOn.setVisibility(View.VISIBLE);

                    for (int i = 0; i < carries.length(); i++) {
                        JSONObject info = carries.getJSONObject(i);
                        LinearLayout carrerInfo = (LinearLayout) inflater.inflate(R.layout.item_career, null);

                        String till = "0".equals(info.getString("r1")) ? "    " : info.getString("r1");
                        TextView year = carrerInfo.findViewById(R.id.year);
                        year.setText(info.getString("r0") + " ~ " + till);
                        TextView teamname = carrerInfo.findViewById(R.id.teamname);
                        teamname.setText(info.getString("r2") + ("Y".equals(info.getString("r4")) ? " (임대)" : ""));

                        careerTable.addView(carrerInfo);
                    }

                    // The career list asks its parents not to intercept touches only when its
                    // content is taller than the scroll view, so a short list does not block the
                    // page's scrolling. Returning false lets the ScrollView still process the
                    // event.
                    careerViewScroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (careerViewScroll.getHeight() < careerViewScroll.getChildAt(0).getHeight())
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                }
            }

            // 선수 이름이 없으면 저장
            DatabaseHelper dbh = new DatabaseHelper();
            // Records the player's name in names.PLAYER_NAMES only if it is not yet there. The
            // names table is reached through the attached database opened by openWithAttachments.
            Cursor cursor = dbh.openWithAttachments().rawQuery("SELECT COUNT(*) CNT FROM names.PLAYER_NAMES WHERE NAME = ?", new String[]{this.player.getPlayerName()});
            cursor.moveToFirst();
            int check = cursor.getInt(cursor.getColumnIndex("CNT"));
            cursor.close();
            if (check == 0) {
                dbh.openWithAttachments().execSQL("INSERT INTO names.PLAYER_NAMES (NAME) VALUES (?);", new Object[] {this.player.getPlayerName()});
            }
            dbh.close();
        } catch (Exception npe) {
            try {
                resolveActivity().finish();
                PlayerViewUtil.showNetworkError();
                npe.printStackTrace();
            } catch (NullPointerException ex) {
                resolveActivity().finish();
            }
        }
    }

    public void showTeamColors() {
        // Sends the spid through CryptoHelper.encryptAes and the team id in plain text; player
        // must already be bound.
        Call<ResponseBody> GetMyClubTeamColors = CryptoHelper.createDataClient().create(PlayerApi.class)
                .getPlayerTeamColorInfo(CryptoHelper.encryptAes(player.getSpid()), player.getTeamId() + "");
        // 로딩 화면 출력
        LoadingDialog.showLoadingDialog(resolveActivity());
        GetMyClubTeamColors.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject res = new JSONObject(response.body().string());

                    // 1 에러처리
                    if (PlayerViewUtil.handleErrorResponse(res)) return;

                    // 2 팀명 설정
                    JSONArray results = res.getJSONArray("r0");
                    // A non-empty r0 list becomes rows of emblem (r2 is loaded as an image URL)
                    // and name (r1). An empty list shows the pinfo88 toast instead of a dialog.
                    if (results != null && results.length() > 0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
                        final String colorString = "#" + Integer.toHexString(
                                ContextCompat.getColor(getContext(), R.color.point1) & 0xffffff);
                        alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                                getString(R.string.pinfo87) + "</font>"));

                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.pop_teamcolorable, null);
                        TableLayout teamLayout = view.findViewById(R.id.tableLayout);
                        for (int i = 0; i < results.length(); i++) {
                            try {
                                JSONObject item = results.getJSONObject(i);

                                TableRow row = (TableRow) inflater.inflate(R.layout.item_teamcolorable, null);
                                Picasso.get()
                                        .load(item.getString("r2"))
                                        .into((ImageView) row.findViewById(R.id.emblem));
                                ((TextView) row.findViewById(R.id.name)).setText(item.getString("r1"));

                                teamLayout.addView(row);
                            } catch (JSONException err) {
                                Log.e("error", Log.getStackTraceString(err));
                            }
                        }

                        alert.setView(view);
                        alert.setPositiveButton(hostActivity.getString(R.string.comm62), null);

                        final AlertDialog dialog = alert.create();
                        // Same dismiss-only positive button as TeamColorShowListener, written
                        // inline; the button exists only once the dialog is shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                okBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    } else {
                        final Toast toast = Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.pinfo88), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                    // Parse failures are reported with the same network-error message as a failed
                    // call.
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                } finally {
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

    /* BP 가격 그래프 팝업 */
    public void showPriceDialog() {
        try {
            // Builds the price dialog. Its grade spinner drives a BpLevelSelectListener, which
            // fetches the price for each picked level and redraws the chart inside this dialog.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.pop_playerprice, null);

            LineChart chart = v.findViewById(R.id.chart);
            final Spinner strSpinner = v.findViewById(R.id.chgStr);
            final TextView lowPrice = v.findViewById(R.id.lowBP);
            final TextView defaultPrice = v.findViewById(R.id.defaultBP);
            final TextView highPrice = v.findViewById(R.id.highBP);

            // The spinner labels reuse strs ("1" to "10"), and the selected position plus one is
            // the level sent with the price request.
            ArrayAdapter<String> strAdapter = new ArrayAdapter<>(resolveActivity(), R.layout.item_spinner, strs);
            strAdapter.setDropDownViewResource(R.layout.item_spinner);
            strSpinner.setAdapter(strAdapter);
            PlayerViewUtil.clearSpinner(strSpinner, 0);
            strSpinner.setOnItemSelectedListener(
                    new BpLevelSelectListener(this, lowPrice, defaultPrice, highPrice, chart)
            );

            final String colorString = "#" + Integer.toHexString(
                    ContextCompat.getColor(getContext(), R.color.point1) & 0xffffff);

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
            alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                    getString(R.string.pinfo77, player.getPlayerName()) + "</font>"));
            alert.setView(v);
            alert.setPositiveButton(
                    getContext().getString(R.string.comm62),
                    (dialog, which) -> dialog.cancel()
            );
            alert.create().show();
        } catch (Exception npe) {
            PlayerViewUtil.showNetworkError();
            npe.printStackTrace();
            LoadingDialog.dismissLoadingDialog();
        }
    }

    /**
     * Sends a scraped price and its one-based level to the data server for this card through the
     * no-delay client. Both the reply and any failure are ignored, so callers get no feedback.
     */
    public void reportBpChange(int level, long price) {
        Call<ResponseBody> getGMPlayerPrice = CryptoHelper.createDataClientNoDelay()
                .create(PlayerApi.class)
                .updatePlayerPrice(
                        CryptoHelper.encryptAes(player.getSpid())
                        , price + ""
                        , level + ""
                );
        getGMPlayerPrice.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
    // region Fragment LifeCycle Items
    public PlayerInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the activity for resolveActivity; a non-Activity context leaves hostActivity as it
        // was.
        if (context instanceof Activity) this.hostActivity = (Activity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts the host to PlayerInfoActivity, so the fragment only works inside that activity.
        spid = ((PlayerInfoActivity)resolveActivity()).getPlayerId();

        // Restored state takes precedence over the intent. Without a restored player the screen
        // closes, since refreshStatViews cannot run without one.
        if (savedInstanceState != null) {
            player = (PlayerInfo) savedInstanceState.getSerializable("player");
            level = savedInstanceState.getInt("level");
            str = savedInstanceState.getInt("str");
            chgposition = savedInstanceState.getInt("chgposition");
            if (player == null) {
                resolveActivity().finish();
            }
        } else {
            // A squad row opens the page at the card's grade and level (TeamSquadAdapter).
            str = resolveActivity().getIntent().getIntExtra("str", 1);
            // Defaults are grade 1 and level 0 when the intent carries no extras.
            level = resolveActivity().getIntent().getIntExtra("level", 0);
        }
        // Init
        strs = new String[10];
        for (int i = 0; i < strs.length; i++)
            strs[i] = (i+1) + "";
        // levels labels run "1" to "5" while the level field is the zero-based index, so level 0
        // is shown as "1".
        levels = new String[5];
        for (int i = 0; i < levels.length; i++)
            levels[i] = (i+1) + "";

        // 스피너 세팅
        TextSpinnerAdapter posAdapter = new TextSpinnerAdapter(resolveActivity(), R.layout.item_spinner, AppConstants.positionNames);
        // All three spinners share this fragment as listener; onItemSelected tells them apart by
        // comparing parent.
        chgPos.setAdapter(posAdapter);
        chgPos.setOnItemSelectedListener(this);
        PlayerViewUtil.clearSpinner(chgPos, 0);

        StrSpinnerAdapter strAdapter = new StrSpinnerAdapter(
                resolveActivity(),
                R.layout.item_spinner_str,
                strs
        );
        chgStr.setAdapter(strAdapter);
        chgStr.setOnItemSelectedListener(this);
        PlayerViewUtil.clearSpinner(chgStr, 6);

        ArrayAdapter<String> lvAdapter = new ArrayAdapter<>(resolveActivity(), R.layout.item_spinner, levels);
        lvAdapter.setDropDownViewResource(R.layout.item_spinner);
        chgLv.setAdapter(lvAdapter);
        chgLv.setOnItemSelectedListener(this);
        PlayerViewUtil.clearSpinner(chgLv, 0);

        // 저장된 변수 삽입
        chgPos.setSelection(chgposition);
        // Selections are restored after the adapters and listeners are in place, mapping back as
        // str - 1 and level, so str 3 selects index 2. onItemSelected ignores a selection equal to
        // the stored value, so restoring alone does not refresh the stats.
        chgStr.setSelection(str - 1);
        chgLv.setSelection(level);

        // 버튼 Listener 등록
        rating.setOnClickListener(this);
        ratingicon.setOnClickListener(this);

        commentcnt.setOnClickListener(this);
        commenticon.setOnClickListener(this);

        bpBtn.setOnClickListener(this);
        posByOvrBtn.setOnClickListener(this);
        img.setOnClickListener(this);

        ((PlayerInfoActivity)resolveActivity()).scheduleInitialAction();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the player and the three spinner values are saved. PlayerInfo must be Serializable,
        // and the other fields are rebuilt in onActivityCreated or by bindPlayer.
        outState.putSerializable("player", player);
        outState.putInt("level", level);
        outState.putInt("str", str);
        outState.putInt("chgposition", chgposition);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 옵션 메뉴 갱신
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playerinfo, menu);
        // Items are toggled by index, so their order in menu_playerinfo matters: item 0 is hidden,
        // items 2 to 5 are shown, and item 1 keeps its XML visibility.
        menu.getItem(0).setVisible(false);
        menu.getItem(2).setVisible(true);
        menu.getItem(3).setVisible(true);
        menu.getItem(4).setVisible(true);
        menu.getItem(5).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final String colorString = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.point1) & 0xffffff);
        switch (item.getItemId()) {
            case R.id.bp: {
                showPriceDialog();
                return true;
            }
            case R.id.teamColor: {
                showTeamColors();
                return true;
            }
            // The dialog is shown at once while the performance data loads. The callback later
            // writes the base rating and draws the chart into the already visible view.
            case R.id.livperf: {
                try {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View v = inflater.inflate(R.layout.pop_playerliveperf, null);

                    LineChart chart = v.findViewById(R.id.chart);
                    TextView rateLv = v.findViewById(R.id.defaultOvr);

                    Call<ResponseBody> getGMPlayerLvPerf = RetrofitClientFactory.createWebClient()
                            .create(DataCenterApi.class)
                            .getPlayerInfo(spid, "1");
                    LoadingDialog.showLoadingDialog(resolveActivity());
                    getGMPlayerLvPerf.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String html = response.body().string();
                                // The object is the text between the end of the 12-character "var
                                // json2 = " marker and the start of "var json3 = ". Both markers
                                // must be present, or substring or JSON parsing fails into the
                                // toast branch.
                                int start = html.indexOf("var json2 = ") + 12;
                                int end = html.indexOf("var json3 = ");
                                // Shows the base rating: OVR minus perf, so OVR 100 and perf 2
                                // shows 98.
                                rateLv.setText(player.getOvr() - perf + "");
                                JSONObject r = new JSONObject(html.substring(start, end));
                                drawChart(chart, r, "PERF");
                            } catch (Exception npe) {
                                final Toast toast = Toast.makeText(App.getAppContext(),
                                        App.getAppContext().getString(R.string.comm57), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                Log.e("error", Log.getStackTraceString(npe));
                            } finally {
                                LoadingDialog.dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            PlayerViewUtil.showNetworkError();
                            t.printStackTrace();
                            LoadingDialog.dismissLoadingDialog();
                        }
                    });

                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
                    alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                            getString(R.string.pinfo76, player.getPlayerName()) + "</font>"));
                    alert.setView(v);
                    alert.setPositiveButton(
                            getContext().getString(R.string.comm62),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }
                    );
                    alert.create().show();
                } catch (Exception npe) {
                    PlayerViewUtil.showNetworkError();
                    npe.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                }
                return true;
            }
            case R.id.btn_bookmark: {
                // Without a bound player the item does nothing, but still reports the selection as
                // handled.
                if (player != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(resolveActivity(), R.style.AppTheme_Dialog);
                    alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                            getString(R.string.pinfo01) + "</font>"));
                    alert.setMessage(getString(R.string.pinfo40, player.getPlayerName()));
                    // The confirm button runs saveBookmark on the UI thread, where it queries and
                    // writes the database synchronously.
                    alert.setPositiveButton(getString(R.string.comm00), (dialog, which) -> saveBookmark(dialog, which));
                    alert.setNegativeButton(getString(R.string.comm01), (dialog, which) -> dialog.cancel());
                    alert.show();
                }
                return true;
            }
            case R.id.action_capture:
                AlertDialog.Builder alert = new AlertDialog.Builder(resolveActivity(), R.style.AppTheme_Dialog);
                alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                        getString(R.string.comm55) + "</font>"));
                alert.setMessage(getString(R.string.comm56));
                alert.setPositiveButton(
                        getString(R.string.comm00),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int permissionCheck = ContextCompat.checkSelfPermission(resolveActivity(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                int permissionCheck2 = ContextCompat.checkSelfPermission(resolveActivity(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                // When either storage permission is denied, it requests both under
                                // code 2 and skips the capture. After a grant the user must choose
                                // capture again.
                                if (permissionCheck == PackageManager.PERMISSION_DENIED || permissionCheck2 == PackageManager.PERMISSION_DENIED) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            2
                                    );
                                }
                                else {
                                    ScreenshotSaver.saveStitchedScreenshot(captureHeader, captureLayout);
                                }
                            }
                        }
                );
                alert.setNegativeButton(
                        getString(R.string.comm01),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                );
                alert.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denied READ_EXTERNAL_STORAGE result for request code 2 shows the comm53 toast; a
        // grant does not start the capture.
        if (requestCode == 2) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                    final Toast toast = Toast.makeText(resolveActivity(), getString(R.string.comm53), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * Inflates tab_playerinfo without attaching it to the container and caches every view the
     * other methods use. Each id must exist in the layout, or the first call on that field throws.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.tab_playerinfo, container, false);

        // 뷰 바인딩
        img = rootView.findViewById(R.id.player_img);
        fullname = rootView.findViewById(R.id.fullname);
        ovr1 = rootView.findViewById(R.id.ovr1);
        ovr2 = rootView.findViewById(R.id.ovr2);
        ovr3 = rootView.findViewById(R.id.ovr3);
        ovr4 = rootView.findViewById(R.id.ovr4);
        ovr1_1 = rootView.findViewById(R.id.ovr1_1);
        ovr2_1 = rootView.findViewById(R.id.ovr2_1);
        ovr3_1 = rootView.findViewById(R.id.ovr3_1);
        ovr4_1 = rootView.findViewById(R.id.ovr4_1);

        leagueLaytout = rootView.findViewById(R.id.league_layout);
        leagueid = rootView.findViewById(R.id.leagueid);
        league_name = rootView.findViewById(R.id.league_name);
        teamid = rootView.findViewById(R.id.teamid);
        team_nation = rootView.findViewById(R.id.team_nation);
        nation = rootView.findViewById(R.id.nation);

        countriesid = rootView.findViewById(R.id.countriesid);
        countries_name = rootView.findViewById(R.id.countries_name);
        birth = rootView.findViewById(R.id.birth);
        physical = rootView.findViewById(R.id.physical);
        viewcnt = rootView.findViewById(R.id.viewcnt);
        rating = rootView.findViewById(R.id.rating);
        commentcnt = rootView.findViewById(R.id.commentcnt);
        ratingicon = rootView.findViewById(R.id.ratingicon);
        commenticon = rootView.findViewById(R.id.commenticon);
        summary1t = rootView.findViewById(R.id.summary1txt);
        summary1 = rootView.findViewById(R.id.summary1);
        summary2t = rootView.findViewById(R.id.summary2txt);
        summary2 = rootView.findViewById(R.id.summary2);
        summary3t = rootView.findViewById(R.id.summary3txt);
        summary3 = rootView.findViewById(R.id.summary3);
        summary4t = rootView.findViewById(R.id.summary4txt);
        summary4 = rootView.findViewById(R.id.summary4);
        summary5t = rootView.findViewById(R.id.summary5txt);
        summary5 = rootView.findViewById(R.id.summary5);
        summary6t = rootView.findViewById(R.id.summary6txt);
        summary6 = rootView.findViewById(R.id.summary6);
        traitLayout = rootView.findViewById(R.id.traitLayout);

        sprintSpeed1 = rootView.findViewById(R.id.sprintspeed);
        acceleration = rootView.findViewById(R.id.acceleration);
        finishing = rootView.findViewById(R.id.finishing);
        shotPower = rootView.findViewById(R.id.shotpower);
        longShots = rootView.findViewById(R.id.longshots);
        positioning1 = rootView.findViewById(R.id.positioning);
        volleys = rootView.findViewById(R.id.volleys);
        penalties = rootView.findViewById(R.id.penalties);
        shortPassing = rootView.findViewById(R.id.shortpassing);
        vision = rootView.findViewById(R.id.vision);
        crossing = rootView.findViewById(R.id.crossing);
        longPassing = rootView.findViewById(R.id.longpassing);
        freeKick = rootView.findViewById(R.id.freekickaccuracy);

        curve = rootView.findViewById(R.id.curve);
        dribbling = rootView.findViewById(R.id.dribbling);
        ballControl = rootView.findViewById(R.id.ballcontrol);
        agility = rootView.findViewById(R.id.agility);
        balance = rootView.findViewById(R.id.balance);
        reactions = rootView.findViewById(R.id.reactions);
        marking = rootView.findViewById(R.id.marking);
        standingTackle = rootView.findViewById(R.id.standingtackle);
        interceptions = rootView.findViewById(R.id.interceptions);
        headingAccuracy = rootView.findViewById(R.id.headingaccuracy);
        slidingTackle = rootView.findViewById(R.id.slidingtackle);

        strength = rootView.findViewById(R.id.strength);
        stamina = rootView.findViewById(R.id.stamina);
        aggression = rootView.findViewById(R.id.aggression);
        jumping = rootView.findViewById(R.id.jumping);
        composure = rootView.findViewById(R.id.composure);

        gkdiving = rootView.findViewById(R.id.gkdiving);
        gkhandling = rootView.findViewById(R.id.gkhandling);
        gkkicking = rootView.findViewById(R.id.gkkicking);
        gkreflexes = rootView.findViewById(R.id.gkreflexes);
        gkpositioning = rootView.findViewById(R.id.gkpositioning);

        chgLv = rootView.findViewById(R.id.chgLv);
        chgStr = rootView.findViewById(R.id.chgStr);
        chgPos = rootView.findViewById(R.id.chgPos);

        bestOvr = rootView.findViewById(R.id.bestOvr);
        posByOvrBtn = rootView.findViewById(R.id.btn_posByOvr);
        chgOvr = rootView.findViewById(R.id.chgOvr);
        skillmove = rootView.findViewById(R.id.skillmove);
        icPerformance = rootView.findViewById(R.id.ic_performance);
        performance = rootView.findViewById(R.id.performance);
        bpBtn = rootView.findViewById(R.id.btn_bp);
        totalstatTxt = rootView.findViewById(R.id.totalstat);

        captureHeader = rootView.findViewById(R.id.captureHeader);
        captureLayout = rootView.findViewById(R.id.captureLayout);

        careerViewOn = rootView.findViewById(R.id.layout_careerOn);
        careerTable = rootView.findViewById(R.id.layout_career);
        careerViewScroll = rootView.findViewById(R.id.scroll_career);
        careerViewOff = rootView.findViewById(R.id.layout_careerOff);

        return rootView;
    }

    /**
     * Each branch converts the position to its stored value (grade = position + 1, level =
     * position, alternate position = position) and returns early when nothing changed, so only
     * real changes trigger a refresh. Selections from any other AdapterView are ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == chgStr) {
            if (str == (position + 1)) return;
            str = position + 1;
        } else if (parent == chgLv) {
            if (level == position) return;
            level = position;
        } else {
            if (parent != chgPos || chgposition == position) return;
            chgposition = position;
        }
        refreshStatViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // region Listeners
    @Override
    public void onClick(View v) {
        if (v == rating || v == ratingicon) {
            // Rating requires a logged-in user; otherwise only a toast is shown.
            if (!AppPreferences.isLoggedIn()) {
                final Toast toast = Toast.makeText(resolveActivity(), getString(R.string.comm05), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(resolveActivity(), R.style.AppTheme_Dialog);
            final String colorString = "#" + Integer.toHexString(
                    ContextCompat.getColor(resolveActivity(), R.color.point1) & 0xffffff);

            alert.setTitle(Html.fromHtml("<font color='" + colorString + "'>" +
                    getString(R.string.pinfo66) + "</font>"));

            alert.setMessage(getString(R.string.pinfo67, player.getPlayerName()));
            LayoutInflater inflater = (LayoutInflater) resolveActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.include_playerrating, null);
            // This RatingBar lives in the freshly inflated dialog view; it is separate from the
            // card's skillmove field despite the shared id name.
            final RatingBar ratingBar = view.findViewById(R.id.skillmove);
            ratingBar.setNumStars(5);
            alert.setView(view);
            alert.setPositiveButton(getString(R.string.comm02),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The star value is truncated to an int, so 3.5 stars sends 3.
                            Log.d("debug", (int) ratingBar.getRating() + "");
                            // 데이터 요청 시작
                            Call<ResponseBody> GetGMReqPlayerRating = CryptoHelper.createDataClient().create(PlayerApi.class)
                                    .regPlayerRating(
                                            CryptoHelper.encryptAes(AppPreferences.getKakaoUserId())
                                            , spid
                                            , (int) ratingBar.getRating() + ""
                                    );
                            // 로딩 화면 출력
                            LoadingDialog.showLoadingDialog(resolveActivity());
                            GetGMReqPlayerRating.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        JSONObject r = new JSONObject(response.body().string());

                                        // 1 에러처리
                                        if (PlayerViewUtil.handleErrorResponse(r)) return;
                                        // 2 새 평점 값
                                        String newRating = r.getString("r0");
                                        // 3 리프레쉬
                                        rating.setText(newRating);

                                        final Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.pinfo68), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        dialog.cancel();
                                    } catch (Exception npe) {
                                        PlayerViewUtil.showNetworkError();
                                        npe.printStackTrace();
                                    } finally {
                                        LoadingDialog.dismissLoadingDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    PlayerViewUtil.showNetworkError();
                                    t.printStackTrace();
                                    LoadingDialog.dismissLoadingDialog();
                                }
                            });
                        }
                    });
            alert.setNegativeButton(getString(R.string.comm03),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alert.show();
        }
        else if (v == commentcnt || v == commenticon) {
            ((PlayerInfoActivity) resolveActivity()).selectTabTwo();
        }
        else if (v == bpBtn) {
            showPriceDialog();
        }
        else if (v == posByOvrBtn) {
            showPositionByOvr();
        }
        else if (v == img) {
            // The season list comes from the host activity; null or empty shows the pinfo91 toast
            // instead of the dialog.
            JSONArray seasons = ((PlayerInfoActivity) resolveActivity()).getSeasons();
            if (seasons != null && seasons.length() > 0) {
                showSeasonCompare(seasons);
            } else {
                PlayerViewUtil.showToast(getString(R.string.pinfo91));
            }
        }
    }

    /* 스탯 갱신 */
    private void refreshStatViews() {
        // Recomputes every displayed figure from player, str, level and chgposition. player must
        // be set, and each non-blank position must parse as an integer.
        String position = player.getPrimaryPosition();
        String position2 = player.getSecondaryPosition();
        String position3 = player.getTertiaryPosition();
        String position4 = player.getQuaternaryPosition();

        // 각 포지션 별 Ovr 표시
        ovr1.setText(PlayerViewUtil.getPositionName(Integer.parseInt(position)));
        ovr1.setTextColor(PlayerViewUtil.getPositionColor(Integer.parseInt(position)));
        ovr1_1.setText(PlayerViewUtil.computeRating(player, Integer.parseInt(position), str, level));
        // A blank second, third or fourth position leaves its slot untouched; only a non-blank one
        // is filled and made visible.
        if (!StringUtil.isBlank(position2)) {
            ovr2.setText(PlayerViewUtil.getPositionName(Integer.parseInt(position2)));
            ovr2.setTextColor(PlayerViewUtil.getPositionColor(Integer.parseInt(position2)));
            ovr2_1.setText(PlayerViewUtil.computeRating(player, Integer.parseInt(position2), str, level));
            ovr2.setVisibility(View.VISIBLE);
            ovr2_1.setVisibility(View.VISIBLE);
        }
        if (!StringUtil.isBlank(position3)) {
            ovr3.setText(PlayerViewUtil.getPositionName(Integer.parseInt(position3)));
            ovr3.setTextColor(PlayerViewUtil.getPositionColor(Integer.parseInt(position3)));
            ovr3_1.setText(PlayerViewUtil.computeRating(player, Integer.parseInt(position3), str, level));
            ovr3.setVisibility(View.VISIBLE);
            ovr3_1.setVisibility(View.VISIBLE);
        }
        if (!StringUtil.isBlank(position4)) {
            ovr4.setText(PlayerViewUtil.getPositionName(Integer.parseInt(position4)));
            ovr4.setTextColor(PlayerViewUtil.getPositionColor(Integer.parseInt(position4)));
            ovr4_1.setText(PlayerViewUtil.computeRating(player, Integer.parseInt(position4), str, level));
            ovr4.setVisibility(View.VISIBLE);
            ovr4_1.setVisibility(View.VISIBLE);
        }

        // 강화시 스킬무브 갱신 처리
        int reinforce = 0;
        // Grades 5 to 7 add one skill-move star and grades 8 to 10 add two, on a 6-star bar, so 4
        // base stars at grade 9 show 6.
        if (str >= 5 && str <= 7) reinforce = 1;
        else if (str >= 8 && str <= 10) reinforce = 2;
        skillmove.setNumStars(6);
        skillmove.setRating(player.getSkillMoves() + reinforce);

        // 요약 스탯 갱신(A ~ F) 강화 및 레벨 적용
        PlayerViewUtil.applyPlayerStatView(
                player.getWeightedScoreA() + level,
                str,
                summary1
        );
        // Summary stats go through applyPlayerStatView and the detailed stats below through
        // applyPlayerStatViewAlt. Both receive the level already added to the base value and the
        // grade as a separate argument.
        PlayerViewUtil.applyPlayerStatView(
                player.getWeightedScoreB() + level,
                str,
                summary2
        );
        PlayerViewUtil.applyPlayerStatView(
                player.getWeightedScoreC() + level,
                str,
                summary3
        );
        PlayerViewUtil.applyPlayerStatView(
                player.getWeightedScoreD() + level,
                str,
                summary4
        );
        PlayerViewUtil.applyPlayerStatView(
                player.getWeightedScoreE() + level,
                str,
                summary5
        );
        PlayerViewUtil.applyPlayerStatView(
                player.getWeightedScoreF() + level,
                str,
                summary6
        );

        // 스탯 갱신
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getSprintSpeed() + level,
                str,
                sprintSpeed1
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getAcceleration() + level,
                str,
                acceleration
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getFinishing() + level,
                str,
                finishing
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getShotPower() + level,
                str,
                shotPower
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getLongShots() + level,
                str,
                longShots
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getPositioning() + level,
                str,
                positioning1
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getVolleys() + level,
                str,
                volleys
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getPenalties() + level,
                str,
                penalties
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getShortPassing() + level,
                str,
                shortPassing
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getVision() + level,
                str,
                vision
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getCrossing() + level,
                str,
                crossing
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getLongPassing() + level,
                str,
                longPassing
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getFreeKickAccuracy() + level,
                str,
                freeKick
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getCurve() + level,
                str,
                curve
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getDribbling() + level,
                str,
                dribbling
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getBallControl() + level,
                str,
                ballControl
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getAgility() + level,
                str,
                agility
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getBalance() + level,
                str,
                balance
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getReactions() + level,
                str,
                reactions
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getMarking() + level,
                str,
                marking
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getStandingTackle() + level,
                str,
                standingTackle
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getInterceptions() + level,
                str,
                interceptions
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getHeadingAccuracy() + level,
                str,
                headingAccuracy
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getSlidingTackle() + level,
                str,
                slidingTackle
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getStrength() + level,
                str,
                strength
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getStamina() + level,
                str,
                stamina
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getAggression() + level,
                str,
                aggression
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getJumping() + level,
                str,
                jumping
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getComposure() + level,
                str,
                composure
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getGkDiving() + level,
                str,
                gkdiving
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getGkHandling() + level,
                str,
                gkhandling
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getGkKicking() + level,
                str,
                gkkicking
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getGkReflexes() + level,
                str,
                gkreflexes
        );
        PlayerViewUtil.applyPlayerStatViewAlt(
                player.getGkPositioning() + level,
                str,
                gkpositioning
        );
        // 34 is the number of detailed stat views refreshed above. Level 2 with a grade adjustment
        // of 3 adds 3 × 34 + 2 × 34 = 170 to the total.
        totalstatTxt.setText((player.getTotalStats() + (PlayerViewUtil.adjustByGrade(0, str) * 34) + (level * 34)) + "");

        // 포지션 변경에 따른 종합 스탯 재표시
        if (chgposition == 0) chgOvr.setText("-");
        else chgOvr.setText(PlayerViewUtil.computeRating(player, AppConstants.positionCodes[chgposition], str, level));
    }
}
