/*
 * Exercises the player search screen on Robolectric by filling the form, tapping search, reading
 * the result rows by name and checking the query the stub server received. open() waits until the
 * league spinner has more than one entry. search() taps and then waits for an exact list of names.
 * server.lastRequest exposes the parameters of the latest getPlayerList9 call as a map. Further
 * tests cover opening a result, starting a compare from two long-pressed rows, squad mode handing
 * ticked spids back, the no-result toast, and a team colour extra that searches on launch.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.shown;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.activity.CompareActivity;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Kept from setUp so tests can read back the last request a path received.
     */
    StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /**
     * Returns once the league spinner has more than one item, so the form's lists are loaded
     * before a test types or searches.
     */
    private SearchActivity open(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Spinner league = activity.findViewById(R.id.league);
        waitFor(() -> league.getAdapter() != null && league.getAdapter().getCount() > 1);
        return activity;
    }

    /** Taps the search button and waits until the result list shows exactly these names. */
    private RecyclerView search(SearchActivity activity, String... expected) {
        activity.findViewById(R.id.btn_search).performClick();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Holds only for exactly these names in this order, so a partial or still-loading list
        // keeps the wait going.
        waitFor(() -> list.getAdapter() != null && names(list).equals(Arrays.asList(expected)));
        return list;
    }

    /**
     * Rows without a playername view are skipped, so only player rows count toward the names.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.playername) != null) {
                names.add(shown(row, R.id.playername));
            }
        }
        return names;
    }

    /**
     * Sets the EditText with this id in the activity; the View overload below does the same inside
     * one stat row.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void searchByNameAndByStatRange() {
        SearchActivity activity = open(new Intent());
        type(activity, R.id.player_name, "강현우");
        // Two cards carry the name 강현우, so the name search lists it twice.
        search(activity, "강현우", "강현우");

        activity.onBackPressed();
        // The name field is emptied so that only the stat row filters the second search.
        type(activity, R.id.player_name, "");
        // The first child of stat_layout is one stat row, with its own stat spinner and stat1
        // field.
        LinearLayout stat = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.stat_layout)).getChildAt(0);
        ((Spinner) stat.findViewById(R.id.stat)).setSelection(1); // sprint speed
        // 86 goes in the first bound, and the second bound is left empty.
        type(stat, R.id.stat1, "86");
        search(activity, "강현우", "디에고 로페스", "마르코 실바");
        // The stat row reaches the server as p47, joined with commas as stat name, first bound and
        // the empty second bound: "sprintspeed,86,".
        assertEquals("sprintspeed,86,", server.lastRequest("player/getPlayerList9").get("p47"));
    }

    /**
     * Needed because stat1 lives inside a stat row and is looked up from that row, not from the
     * activity.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    @Test
    public void openAResultAndCompareTwo() {
        SearchActivity activity = open(new Intent());
        type(activity, R.id.player_name, "실바");
        // The name part 실바 matches two cards of the same player.
        RecyclerView list = search(activity, "마르코 실바", "마르코 실바");

        // A tap starts PlayerInfoActivity for that row's spid; row 0 is the 302 card.
        row(list, 0).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("302100002", info.getStringExtra("spid"));

        // Long pressing two rows marks them for comparison; row 0 ends up as spid1 and row 1 as
        // spid2.
        row(list, 0).performLongClick();
        row(list, 1).performLongClick();
        activity.findViewById(R.id.btn_compare).performClick();
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("302100002", compare.getStringExtra("spid1"));
        assertEquals("300100002", compare.getStringExtra("spid2"));

        // The compare screen is built from the very intent the search started.
        CompareActivity screen = Robolectric.buildActivity(CompareActivity.class, compare).setup().get();
        LinearLayout rows = screen.findViewById(R.id.compareRows);
        // Waits for all 35 compare rows; child 1 holds sprint speed.
        waitFor(() -> rows.getChildCount() == 35);
        assertEquals("마르코 실바", ((TextView) screen.findViewById(R.id.name1)).getText().toString());
        // sprint speed: 84 for the 302 card, 86 for the 300 card
        assertEquals("84", ((TextView) rows.getChildAt(1).findViewById(R.id.value1)).getText().toString());
        assertEquals("86", ((TextView) rows.getChildAt(1).findViewById(R.id.value2)).getText().toString());
    }

    @Test
    public void squadModeSendsTickedPlayersBack() {
        // A PREV_CODE of 0 opens the search in squad mode, where rows carry tick boxes and btn_ok
        // returns the ticked ones.
        SearchActivity activity = open(new Intent().putExtra("PREV_CODE", 0));
        type(activity, R.id.player_name, "강현우");
        RecyclerView list = search(activity, "강현우", "강현우");
        row(list, 0).findViewById(R.id.chk).performClick();
        row(list, 1).findViewById(R.id.chk).performClick();

        // OK asks for confirmation, and after the positive click the main looper is idled so the
        // finish and result are set before the asserts.
        activity.findViewById(R.id.btn_ok).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The spids come back in row order: row 0 is the 301 card and row 1 the 300 card.
        assertArrayEquals(new String[]{"301100001", "300100001"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("keyArray"));
    }

    @Test
    public void searchWithNoMatchShowsNoResultMessage() {
        SearchActivity activity = open(new Intent());
        // With this name the search ends in the forum02 toast and lists no rows.
        type(activity, R.id.player_name, "없는선수");
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> activity.getString(R.string.forum02).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formFieldsReachTheServerUnderTheirNames() {
        SearchActivity activity = open(new Intent());
        // Fills every range pair on the form so each one can be checked under its parameter name.
        type(activity, R.id.salary1, "5");
        type(activity, R.id.salary2, "30");
        type(activity, R.id.ovr1, "80");
        type(activity, R.id.ovr2, "90");
        type(activity, R.id.height1, "170");
        type(activity, R.id.height2, "195");
        type(activity, R.id.weight1, "60");
        type(activity, R.id.weight2, "90");
        type(activity, R.id.yyyy1, "1990");
        type(activity, R.id.mm1, "1");
        type(activity, R.id.dd1, "2");
        type(activity, R.id.yyyy2, "2000");
        type(activity, R.id.mm2, "11");
        type(activity, R.id.dd2, "30");
        type(activity, R.id.rating1, "1");
        type(activity, R.id.rating2, "4");
        type(activity, R.id.bp1, "1000");
        type(activity, R.id.bp2, "30000000");
        // With all these bounds, twelve players are listed, in the order the server returns them.
        search(activity, "디에고 로페스", "강현우", "이도윤", "마테오 디아스", "앙투안 르블랑", "루카스 모라", "위고 베르나르",
                "마르코 실바", "파블로 가르시아", "제임스 워커", "박서준", "최민준");

        Map<String, String> sent = server.lastRequest("player/getPlayerList9");
        // Pairs of parameter name and value. The typed fields map to their p-names, while p0, p2,
        // p33 and p61 carry values the test never types, so they come from the form itself.
        String[][] expected = {{"p0", "1"}, {"p2", "300,301,302"}, {"p5", "5"}, {"p6", "30"}, {"p7", "80"}, {"p8", "90"},
                {"p26", "170"}, {"p27", "195"}, {"p28", "60"}, {"p29", "90"}, {"p33", "100"},
                {"p45", "1000"}, {"p46", "30000000"}, {"p53", "1990"}, {"p54", "1"}, {"p55", "2"},
                {"p56", "2000"}, {"p57", "11"}, {"p58", "30"}, {"p59", "1"}, {"p60", "4"}, {"p61", "desc"}};
        for (String[] field : expected) {
            // The parameter name serves as the assertion message, so a failure names the field.
            assertEquals(field[0], field[1], sent.get(field[0]));
        }
        // These parameters only need to be present in the request, whatever their values.
        for (String name : new String[]{"p1", "p3", "p4", "p18", "p19", "p20", "p24", "p25", "p34", "p35", "p36",
                "p37", "p44", "p47", "p48", "p49", "p50", "p51", "p52", "p62", "p63", "p64", "p65"}) {
            assertTrue(name, sent.containsKey(name));
        }
    }

    @Test
    public void teamColourFromTheSquadIsSearchedAtOnce() {
        // No open() here: the TEAMCOLORID extra starts a search without a tap, so the test waits
        // on the result list directly.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("TEAMCOLORID", "1")).setup().get(); // red: clubs 2001 and 3002
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Six rows are listed, and 마르코 실바 and 강현우 each appear twice as different cards.
        waitFor(() -> list.getAdapter() != null && names(list).equals(
                Arrays.asList("마르코 실바", "강현우", "디에고 로페스", "강현우", "앙투안 르블랑", "마르코 실바")));
    }
}
