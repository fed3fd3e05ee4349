/*
 * Drives the team list, the team page and the lineup screens on Robolectric, then checks the
 * results on screen and in the local database through savedSquad. Teams are made through the add
 * dialog by picking entry 1 of the league and club spinners. They are opened by tapping a row's
 * clickLayout and building TeamInfoActivity from the intent that tap started. Squads are filled by
 * answering the squad's search request as SearchActivity would. Squad rows are read from the
 * list's wrapped adapter, lineup icons are found by walking the view tree for PlayerInfo tags, and
 * the team list's last item is a footer that teamNames leaves out.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.dialog;
import static com.jalrenix.fo4book.TestSupport.fragment;
import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.shown;
import static com.jalrenix.fo4book.TestSupport.text;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.activity.FormationActivity;
import com.jalrenix.fo4book.activity.FormationViewerActivity;
import com.jalrenix.fo4book.activity.SearchActivity;
import com.jalrenix.fo4book.activity.TeamActivity;
import com.jalrenix.fo4book.activity.TeamInfoActivity;
import com.jalrenix.fo4book.adapter.DragTouchCallback;
import com.jalrenix.fo4book.adapter.TeamListAdapter;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.cardmaker.TeamSquadFragment;
import com.jalrenix.fo4book.cardmaker.TeamTacticsFragment;
import com.jalrenix.fo4book.helper.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The team list, the team page's squad, and the lineup screens, on the local database. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static void select(Spinner spinner, int position) {
        // League and club lists fill after the dialog opens, so this waits until the adapter has
        // an item at this position before selecting it.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        waitFor(() -> true);
    }

    /** Creates a team through the add dialog: the first league, its first club, and a name. */
    private static void createTeam(TeamActivity activity, String name) {
        activity.findViewById(R.id.btn_plus).performClick();
        AlertDialog add = dialog();
        select(add.findViewById(R.id.league), 1);
        select(add.findViewById(R.id.team), 1);
        ((EditText) add.findViewById(R.id.teamname)).setText(name);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait for the dialog to close is what confirms the team was accepted; a refused entry
        // leaves the dialog showing, as in the empty-form case of the first test.
        waitFor(() -> !add.isShowing());
    }

    private static TeamActivity openTeams() {
        // Builds a fresh TeamActivity on each call, so reopening shows what was stored rather than
        // what an old instance holds.
        return Robolectric.buildActivity(TeamActivity.class).setup().get();
    }

    private static RecyclerView teamList(TeamActivity activity) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The custom names of the listed teams, in order. */
    private static List<String> teamNames(TeamActivity activity) {
        RecyclerView list = teamList(activity);
        List<String> names = new ArrayList<>();
        // Stops one short of the item count because the adapter's last item is the footer, not a
        // team; with three teams the footer sits at position 3.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.myteamname)).getText().toString());
        }
        return names;
    }

    private static TeamInfoActivity openTeam(TeamActivity teams, int position) {
        // Robolectric does not launch started activities, so the test builds TeamInfoActivity
        // itself from the intent the tap started.
        row(teamList(teams), position).findViewById(R.id.clickLayout).performClick();
        Intent intent = shadowOf(teams).getNextStartedActivity();
        return Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
    }

    private static List<View> squadRows(TeamInfoActivity team) {
        ListView list = fragment(team, TeamSquadFragment.class).getView().findViewById(R.id.listview);
        // Unwraps the HeaderViewListAdapter so header and footer views are not counted as squad
        // rows.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is made anew through getView with no recycled view and then laid out, so
            // its texts come from a fresh bind.
            rows.add(TestSupport.laidOut(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** The squad's player names, sorted. */
    private static List<String> squadNames(TeamInfoActivity team) {
        List<String> names = new ArrayList<>();
        for (View row : squadRows(team)) {
            names.add(shown(row, R.id.playername));
        }
        // Sorting makes the comparison independent of the squad's display order.
        names.sort(null);
        return names;
    }

    /** Picks players in the search screen the squad opens, as SearchActivity hands them back. */
    private static void addPlayers(TeamInfoActivity team, String... spids) {
        fragment(team, TeamSquadFragment.class).getView().findViewById(R.id.btn_plus).performClick();
        Intent search = shadowOf(team).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra("PREV_CODE", -1));
        // Returns RESULT_OK with keyArray, the extras SearchActivityTest sees squad mode send,
        // then waits for one squad row per spid.
        shadowOf(team).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("keyArray", spids));
        waitFor(() -> squadRows(team).size() == spids.length);
    }

    @Test
    public void createTeamAddPlayersAndChangeTheirLevel() {
        TeamActivity teams = openTeams();
        teams.findViewById(R.id.btn_plus).performClick();
        // The empty dialog is refused with the team03 toast and stays open, so it is cancelled by
        // hand.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(teams.getString(R.string.team03), ShadowToast.getTextOfLatestToast());
        dialog().cancel();

        createTeam(teams, "주말 리그");
        waitFor(() -> teamNames(teams).equals(List.of("주말 리그")));

        TeamInfoActivity team = openTeam(teams, 0);
        addPlayers(team, "300100001", "300100002");
        assertEquals(List.of("강현우", "마르코 실바"), squadNames(team));

        View squad = fragment(team, TeamSquadFragment.class).getView();
        squad.findViewById(R.id.btn_bp).performClick();
        TextView total = squad.findViewById(R.id.total_bp);
        // The total is formatted with thousands commas and placed into the team62 string before
        // the comparison.
        String expected = team.getString(R.string.team62, "40,860,000"); // 23,580,000 + 17,280,000
        waitFor(() -> expected.equals(total.getText().toString()));

        int kang = squadNames(team).indexOf("강현우");
        int before = Integer.parseInt(text(squadRows(team).get(kang), R.id.ovr));
        // The level label's digits less one give the bonus the current level adds; for example, a
        // label with 3 gives 2, and a label with 1 gives none.
        int levelBefore = Integer.parseInt(text(squadRows(team).get(kang), R.id.level).replaceAll("\\D", "")) - 1;
        shadowOf(team).clickMenuItem(R.id.btn_levelchg);
        AlertDialog level = dialog();
        select(level.findViewById(R.id.str), 4); // +5: every attribute +6
        select(level.findViewById(R.id.level), 0); // each level adds 1
        level.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The grade label reading team13 with 5 shows that the dialog's choice was applied.
        waitFor(() -> text(squadRows(team).get(kang), R.id.str).equals(team.getString(R.string.team13, "5")));
        // The new overall drops the old level bonus and adds 6 for grade 5; for example, 88 at
        // level 3 becomes 88 - 2 + 6 = 92.
        assertEquals(before - levelBefore + 6, Integer.parseInt(text(squadRows(team).get(kang), R.id.ovr)));

        // the squad's team colours from the data-center page
        squad.findViewById(R.id.btn_teamcolor).performClick();
        // The colour panel turns visible once the team colours are shown.
        waitFor(() -> squad.findViewById(R.id.teamColor_layout).getVisibility() == View.VISIBLE);

        // tactics are kept for the team
        View tactics = fragment(team, TeamTacticsFragment.class).getView();
        ((SeekBar) tactics.findViewById(R.id.speed)).setProgress(7);
        // Speed 7 is saved and confirmed, then the team is opened again as a new activity whose
        // slider must read 7.
        tactics.findViewById(R.id.btn_save).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TeamInfoActivity again = openTeam(teams, 0);
        View reloaded = fragment(again, TeamTacticsFragment.class).getView();
        waitFor(() -> ((SeekBar) reloaded.findViewById(R.id.speed)).getProgress() == 7);
    }

    @Test
    public void reorderDeleteSeveralRenameAndCopy() {
        TeamActivity teams = openTeams();
        for (String name : new String[]{"가", "나", "다"}) {
            createTeam(teams, name);
        }
        waitFor(() -> teamNames(teams).equals(List.of("가", "나", "다")));

        // a drag as ItemTouchHelper reports it: 가 over 나, then released; the footer takes nothing
        RecyclerView list = teamList(teams);
        // A new callback over the list's adapter receives the same onMove and clearView calls a
        // drag would produce.
        DragTouchCallback drag = new DragTouchCallback((TeamListAdapter) list.getAdapter());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // With three teams, position 3 is the footer, and onMove must return false for it.
        assertFalse(drag.onMove(list, first, list.findViewHolderForAdapterPosition(3)));
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        // clearView ends the drag, and the wait then sees the new order.
        drag.clearView(list, first);
        waitFor(() -> teamNames(teams).equals(List.of("나", "가", "다")));

        // rename 가 on the list the drag left (its row was moved, not bound again); a press held
        // past the long-press time opens the choices and not the team
        View held = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickLayout);
        // Presses at (5, 5) inside clickLayout, holds for twice the long-press timeout by
        // advancing the main looper, then releases at that same time.
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        held.dispatchTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() * 2L, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(teams).getNextStartedActivity());
        // The neutral button of the choices dialog leads to the rename dialog.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.teamname)).setText("라");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> teamNames(teams).equals(List.of("나", "라", "다")));
        // A new TeamActivity shows that the new order and name were stored, not only displayed.
        TeamActivity reopened = openTeams();
        waitFor(() -> teamNames(reopened).equals(List.of("나", "라", "다")));

        // copy 나 with its squad under a new name
        TeamInfoActivity team = openTeam(reopened, 0);
        // Gives 나 one player so the copy can be checked for carrying the squad.
        addPlayers(team, "300100004");
        shadowOf(team).clickMenuItem(R.id.btn_save_as);
        AlertDialog copy = dialog();
        select(copy.findViewById(R.id.league), 1);
        select(copy.findViewById(R.id.team), 1);
        ((EditText) copy.findViewById(R.id.teamname)).setText("나 복사");
        copy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // team27 is the toast after this save as well as after the lineup save below.
        assertEquals(team.getString(R.string.team27), ShadowToast.getTextOfLatestToast());
        TeamActivity afterCopy = openTeams();
        waitFor(() -> teamNames(afterCopy).equals(List.of("나", "라", "다", "나 복사")));
        // The copy, fourth in the list, holds the same single player.
        assertEquals(List.of("이도윤"), squadNames(openTeam(afterCopy, 3)));

        // delete 라 and 다 together
        shadowOf(afterCopy).clickMenuItem(R.id.btn_check);
        // With tick boxes shown, positions 1 and 2 are 라 and 다.
        row(teamList(afterCopy), 1).findViewById(R.id.chk).performClick();
        row(teamList(afterCopy), 2).findViewById(R.id.chk).performClick();
        shadowOf(afterCopy).clickMenuItem(R.id.btn_delete);
        // One confirmation deletes both ticked teams.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> teamNames(afterCopy).equals(List.of("나", "나 복사")));
    }

    /** The player icons on a lineup screen's pitch, by player name. */
    private static java.util.Map<String, View> icons(View root) {
        // Depth-first walk that collects views tagged with a PlayerInfo, keyed by name; a later
        // view with the same name replaces the earlier one in the map.
        java.util.Map<String, View> found = new java.util.HashMap<>();
        if (root.getTag() instanceof PlayerInfo) {
            found.put(((PlayerInfo) root.getTag()).getName(), root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.putAll(icons(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static MotionEvent touch(int action, View at) {
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        // The event lands at the centre of the view in screen coordinates, with zero times and
        // zero meta state.
        return MotionEvent.obtain(0, 0, action, xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0);
    }

    /** Rows of a team as (name, position id, participation1), read from the local database. */
    private static List<String> savedSquad(String teamName) {
        List<String> rows = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper();
        // Joins the detail rows to their team by name and orders them by player name, giving each
        // row as name, positionid and participation1 separated by spaces.
        Cursor c = helper.openWithAttachments().rawQuery("select d.playername, d.positionid, d.participation1 from myteam_dtl d"
                + " join myteam m on m.tid = d.tid where m.myteamname = ? order by d.playername", new String[]{teamName});
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        }
        // The cursor and the helper are closed before returning, since each call opens the
        // database through a new helper.
        c.close();
        helper.close();
        return rows;
    }

    @Test
    public void lineupViewerSavesATeamAndTheFormationEditorSwapsTwoPlayers() throws Exception {
        // Three players with position and grade: only the first two show as icons on the pitch,
        // and the third is saved with position -1.
        JSONArray lineup = new JSONArray()
                .put(new JSONObject().put("spid", "300100001").put("position", 25).put("str", 3))
                .put(new JSONObject().put("spid", "300100002").put("position", 21).put("str", 1))
                .put(new JSONObject().put("spid", "300100003").put("position", 28).put("str", 1));
        Intent intent = new Intent().putExtra("playerArray", lineup.toString()).putExtra("playerName", "슛돌이");
        FormationViewerActivity viewer = Robolectric.buildActivity(FormationViewerActivity.class, intent).setup().get();
        // Focus is reported by hand before the icons are awaited.
        viewer.onWindowFocusChanged(true);
        waitFor(() -> icons(viewer.getWindow().getDecorView()).size() == 2); // the starters
        shadowOf(viewer).clickMenuItem(R.id.action_save);
        AlertDialog save = dialog();
        select(save.findViewById(R.id.league), 1);
        select(save.findViewById(R.id.team), 1);
        ((EditText) save.findViewById(R.id.teamname)).setText("슛돌이 라인업");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> viewer.getString(R.string.team27).equals(ShadowToast.getTextOfLatestToast()));
        // the bench player keeps participation 2, as the starters do
        assertEquals(List.of("강현우 25 2", "마르코 실바 21 2", "오웬 브룩스 -1 2"), savedSquad("슛돌이 라인업"));

        TeamActivity teams = openTeams();
        waitFor(() -> teamNames(teams).contains("슛돌이 라인업"));
        row(teamList(teams), teamNames(teams).indexOf("슛돌이 라인업")).findViewById(R.id.clickLayout).performClick();
        // The tid extra of the intent the row starts identifies the saved team for the formation
        // editor.
        String tid = shadowOf(teams).getNextStartedActivity().getStringExtra("tid");
        FormationActivity editor = Robolectric.buildActivity(FormationActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        editor.onWindowFocusChanged(true);
        waitFor(() -> icons(editor.getWindow().getDecorView()).size() == 2);
        java.util.Map<String, View> onPitch = icons(editor.getWindow().getDecorView());
        View kang = onPitch.get("강현우");
        // onTouch gets synthetic events: down at the centre of 강현우's icon, then a move to 마르코
        // 실바's.
        editor.onTouch(kang, touch(MotionEvent.ACTION_DOWN, kang));
        editor.onTouch(kang, touch(MotionEvent.ACTION_MOVE, onPitch.get("마르코 실바")));
        // the drag hint rates 강현우 at his position as the squad list does
        TeamInfoActivity squad = openTeam(teams, teamNames(teams).indexOf("슛돌이 라인업"));
        View squadRow = squadRows(squad).stream().filter(r -> shown(r, R.id.playername).equals("강현우")).findFirst().get();
        String squadOvr = shown(squadRow, R.id.ovr);
        // The first line of the drag hint, stripped to its digits, must equal 강현우's overall in the
        // squad row.
        assertEquals(squadOvr, text(editor.getWindow().getDecorView(), R.id.name).split("\n")[0].replaceAll("\\D", ""));
        // Releasing over 마르코 실바 swaps the two, so after the save 강현우 holds 21 and 마르코 실바 holds 25,
        // while the bench row keeps -1.
        editor.onTouch(kang, touch(MotionEvent.ACTION_UP, onPitch.get("마르코 실바")));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(List.of("강현우 21 2", "마르코 실바 25 2", "오웬 브룩스 -1 2"), savedSquad("슛돌이 라인업"));
    }

    @Test
    public void playersBeyondTheStartingElevenKeepTheirParticipation() {
        TeamActivity teams = openTeams();
        createTeam(teams, "두 시즌 팀");
        waitFor(() -> teamNames(teams).contains("두 시즌 팀"));
        TeamInfoActivity team = openTeam(teams, teamNames(teams).indexOf("두 시즌 팀"));
        // Six players are added, more than the two the lineup test started with, and every one
        // must be stored.
        addPlayers(team, "300100001", "301100001", "300100002", "302100002", "300100003", "301100003");
        List<String> rows = savedSquad("두 시즌 팀");
        assertEquals(6, rows.size());
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains(" -")));  // some wait on the bench
        // Every row ends with participation 2, whether the player is on the bench or not.
        assertTrue(rows.toString(), rows.stream().allMatch(r -> r.endsWith(" 2")));
    }
}
