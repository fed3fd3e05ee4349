/*
 * Robolectric tests that open the user-search screen for a nickname and follow it through its
 * three tabs and the two screens it starts. Each test first starts the server through TestSupport,
 * then builds activities that send their requests on creation. Answers arrive on other threads, so
 * every check polls with waitFor, which runs the main looper until the condition holds. The first
 * test reads the division list, pages through the match list, reads the trade list, and then
 * replays the intents started by clicks to build the match compare screen and inspect the lineup
 * it hands on. The second test checks the toast shown for a nickname the server does not know.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.fragment;
import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.shown;
import static com.jalrenix.fo4book.TestSupport.text;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.activity.FormationViewerActivity;
import com.jalrenix.fo4book.activity.UserSearchInfoActivity;
import com.jalrenix.fo4book.activity.UserSearchMatchCompareActivity;
import com.jalrenix.fo4book.cardmaker.UserSearchDealFragment;
import com.jalrenix.fo4book.cardmaker.UserSearchDivisionFragment;
import com.jalrenix.fo4book.cardmaker.UserSearchMatchFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** A game user looked up on the open API stand-in: divisions, matches, trades. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {

    /**
     * Runs before each test, so the server and Picasso's content provider exist before any
     * activity below is created and sends its first request.
     */
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * setup() drives the activity through create, start and resume and returns at once, so nothing
     * the server answers is on screen yet; callers must wait for it.
     */
    private static UserSearchInfoActivity open(String nickname) {
        return Robolectric.buildActivity(UserSearchInfoActivity.class, new Intent().putExtra("nickname", nickname)).setup().get();
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.mRecyclerView);
    }

    /**
     * An adapter is only set once a tab has data, so a missing adapter counts as zero rows and
     * waitFor conditions can poll without a null check.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void knownUserShowsDivisionsMatchesAndTrades() throws Exception {
        UserSearchInfoActivity user = open("슛돌이");
        // fragment() throws when a tab is absent, so the test waits for all three tabs (and the
        // player names) before looking any of them up.
        waitFor(() -> user.getPlayerNames() != null && user.getSupportFragmentManager().getFragments().size() == 3);

        RecyclerView divisions = list(fragment(user, UserSearchDivisionFragment.class).getView());
        waitFor(() -> count(divisions) == 2);

        UserSearchMatchFragment matchTab = fragment(user, UserSearchMatchFragment.class);
        RecyclerView matches = list(matchTab.getView());
        Spinner matchType = matchTab.getView().findViewById(R.id.matchType);
        // The spinner's choices are filled from an answer; requiring more than one entry makes
        // sure index 1 exists before it is selected.
        waitFor(() -> matchType.getAdapter() != null && matchType.getAdapter().getCount() > 1);
        matchType.setSelection(1); // 공식경기: 12 matches, 10 a page
        waitFor(() -> count(matches) == 10);
        // The first answer fills 10 of the 12 rows; asking for the next page must bring the count
        // to exactly 12.
        matchTab.loadNextPage();
        waitFor(() -> count(matches) == 12);
        Set<String> dates = new HashSet<>();
        // row() creates and binds a fresh view holder for each position, so the date is read even
        // for rows the list never laid out; 12 distinct dates show the second page did not repeat
        // the first.
        for (int i = 0; i < count(matches); i++) {
            dates.add(((TextView) row(matches, i).findViewById(R.id.matchDate)).getText().toString());
        }
        assertEquals(12, dates.size()); // no match twice
        matchTab.loadNextPage(); // nothing after the last page
        // A condition that is already true returns after a single 30 ms idle step of the main
        // looper, so any rows queued by the extra page request are posted before the count is
        // checked again.
        waitFor(() -> true);
        assertEquals(12, count(matches));

        UserSearchDealFragment dealTab = fragment(user, UserSearchDealFragment.class);
        RecyclerView trades = list(dealTab.getView());
        Spinner tradeType = dealTab.getView().findViewById(R.id.tradetype);
        waitFor(() -> tradeType.getAdapter() != null && tradeType.getAdapter().getCount() > 1);
        tradeType.setSelection(1);
        waitFor(() -> count(trades) > 0);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < count(trades); i++) {
            View r = row(trades, i);
            // shown() also fails when the date or name gets no room in the row or is covered by a
            // later-drawn view; the set size equal to the row count means no two trades share date
            // and name.
            rows.add(shown(r, R.id.tradeDate) + "/" + shown(r, R.id.playername));
        }
        assertEquals(count(trades), rows.size());

        // a match opens the compare screen, and a side its lineup
        row(matches, 0).performClick();
        // Robolectric records the started intent instead of launching it, so the compare screen is
        // built here from that intent.
        Intent compare = shadowOf(user).getNextStartedActivity();
        assertEquals(UserSearchMatchCompareActivity.class.getName(), compare.getComponent().getClassName());
        UserSearchMatchCompareActivity screen = Robolectric.buildActivity(UserSearchMatchCompareActivity.class, compare).setup().get();
        assertEquals("슛돌이", ((TextView) screen.findViewById(R.id.playername1)).getText().toString());
        assertEquals("패스장인", ((TextView) screen.findViewById(R.id.playername2)).getText().toString());
        assertFalse(screen.isFinishing());
        // Each possession label ends in "%", which is stripped before parsing; for example "56%"
        // and "44%" give 56 + 44 = 100.
        int possession = Integer.parseInt(text(screen.getWindow().getDecorView(), R.id.possession1).replace("%", ""))
                + Integer.parseInt(text(screen.getWindow().getDecorView(), R.id.possession2).replace("%", ""));
        assertEquals(100, possession);
        assertFalse(text(screen.getWindow().getDecorView(), R.id.averageRating2).isEmpty());
        // btn2 belongs to the second side, so the lineup it starts must carry the opponent's name.
        screen.findViewById(R.id.btn2).performClick();
        Intent lineup = shadowOf(screen).getNextStartedActivity();
        assertEquals(FormationViewerActivity.class.getName(), lineup.getComponent().getClassName());
        assertEquals("패스장인", lineup.getStringExtra("playerName"));
        // The lineup arrives as a JSON array serialised into a string extra.
        JSONArray players = new JSONArray(lineup.getStringExtra("playerArray"));
        Set<Integer> positions = new HashSet<>();
        Set<String> people = new HashSet<>();
        int bench = 0;
        for (int i = 0; i < players.length(); i++) {
            int position = players.getJSONObject(i).getInt("position");
            // Each entry is keyed by its spid without the first three characters; the later size
            // check requires every entry to have a different key.
            people.add(players.getJSONObject(i).getString("spid").substring(3));
            // Position 28 marks a bench player; every other position is collected, and the
            // starters must fill 11 distinct positions including 0.
            if (position == 28) {
                bench++;
            } else {
                positions.add(position);
            }
        }
        assertEquals(11, positions.size());
        assertTrue(positions.contains(0));
        assertEquals(players.length(), people.size());
        assertTrue(bench > 0);
    }

    @Test
    public void unknownNicknameShowsItsMessage() {
        UserSearchInfoActivity user = open("없는감독");
        // The expected text is the usersearch_unknown string formatted with the nickname, matching
        // what the activity is checked to toast.
        String expected = user.getString(R.string.usersearch_unknown, "없는감독");
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
