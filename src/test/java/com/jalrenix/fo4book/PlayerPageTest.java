/*
 * Drives the player page on Robolectric against the server TestSupport starts: the info card with
 * its grade and level spinners, the price graph dialog, the rating guard, the vote list and
 * bookmarks. Each test builds PlayerInfoActivity from an intent carrying a spid. It waits for the
 * activity's player and then for the card's full name before reading any field. Dialogs are
 * confirmed by clicking the positive button of the latest one, and lists are compared whole
 * through the names they show.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.fragment;
import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.shown;
import static com.jalrenix.fo4book.TestSupport.text;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalrenix.fo4book.activity.BookmarkActivity;
import com.jalrenix.fo4book.activity.CompareActivity;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.cardmaker.PlayerInfoFragment;
import com.jalrenix.fo4book.cardmaker.PlayerVoteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerPageTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts its own server before any screen loads.
        TestSupport.server();
    }

    /**
     * Returns only once getPlayer() is non-null, so callers never see the page before its player
     * is set.
     */
    private static PlayerInfoActivity openPlayer(String spid, String cmt) {
        Intent intent = new Intent().putExtra("spid", spid).putExtra("cmt", cmt);
        PlayerInfoActivity activity = Robolectric.buildActivity(PlayerInfoActivity.class, intent).setup().get();
        waitFor(() -> activity.getPlayer() != null);
        return activity;
    }

    /**
     * Waits until the fullname field has text, the sign used here that the card is bound; reading
     * stats earlier would see empty fields.
     */
    private static View infoView(PlayerInfoActivity activity) {
        View root = fragment(activity, PlayerInfoFragment.class).getView();
        waitFor(() -> ((TextView) root.findViewById(R.id.fullname)).getText().length() > 0);
        return root;
    }

    /**
     * Confirms the most recent dialog with its positive button, then makes one waitFor pass on a
     * condition that already holds.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void cardShowsTheServersPlayerAndEnhancementRaisesStats() {
        // Base values for spid 300100001 with no enhancement: sprint speed 85 and finishing 86.
        View root = infoView(openPlayer("300100001", null));
        assertEquals("Kang Hyunwoo", text(root, R.id.fullname));
        assertEquals("85", text(root, R.id.sprintspeed));
        assertEquals("86", text(root, R.id.finishing));

        // grade 5 adds 6 to every attribute, and each level adds 1 more
        ((Spinner) root.findViewById(R.id.chgStr)).setSelection(4);
        // Selection index 4 is grade 5, so sprint speed goes from 85 to 85 + 6 = 91; the wait
        // covers the card redrawing after the spinner callback.
        waitFor(() -> text(root, R.id.sprintspeed).equals("91"));
        ((Spinner) root.findViewById(R.id.chgLv)).setSelection(2);
        // Level index 2 adds 2 more: 91 + 2 = 93.
        waitFor(() -> text(root, R.id.sprintspeed).equals("93"));
        // Finishing takes the same bonuses: 86 + 6 + 2 = 94.
        assertEquals("94", text(root, R.id.finishing));

        // a squad row opens the card at its grade and level
        Intent fromSquad = new Intent().putExtra("spid", "300100001").putExtra("str", 5).putExtra("level", 2);
        // Here grade and level arrive as int extras rather than spinner choices, and the card must
        // still reach the same 93.
        PlayerInfoActivity squadCard = Robolectric.buildActivity(PlayerInfoActivity.class, fromSquad).setup().get();
        View squadRoot = infoView(squadCard);
        waitFor(() -> text(squadRoot, R.id.sprintspeed).equals("93"));
    }

    @Test
    public void priceGraphDrawsTheScrapedPoints() {
        PlayerInfoActivity activity = openPlayer("300100001", null);
        infoView(activity);
        // The bp menu item opens a dialog that holds the chart, so the chart is looked up in that
        // dialog, not in the activity.
        shadowOf(activity).clickMenuItem(R.id.bp);
        LineChart chart = ShadowDialog.getLatestDialog().findViewById(R.id.chart);
        // The chart's data is filled later, so the test waits for at least one data set before
        // reading index 0.
        waitFor(() -> chart.getData() != null && chart.getData().getDataSetCount() > 0);
        LineDataSet points = (LineDataSet) chart.getData().getDataSetByIndex(0);
        List<Float> values = new ArrayList<>();
        for (Entry point : points.getValues()) {
            values.add(point.getY());
        }
        // Only the Y values are compared, in the order the data set holds them; the last two
        // points are equal.
        assertEquals(List.of(21222000f, 22401000f, 23580000f, 23580000f), values);
    }

    @Test
    public void ratingNeedsALogin() {
        View root = infoView(openPlayer("300100001", null));
        // No login is made in this test, so tapping rating ends in the comm05 toast.
        root.findViewById(R.id.rating).performClick();
        assertEquals(App.getAppContext().getString(R.string.comm05), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voteIsListedAndCanBeWithdrawn() {
        // The logged-in user is also the voter whose own row later withdraws the vote.
        TestSupport.login("1001", "테스트유저");
        Intent pair = new Intent().putExtra("spid1", "300100007").putExtra("spid2", "300100006").putExtra("position", 27);
        // Compares 300100007 with 300100006 at position 27, votes for the first, and waits for the
        // compare04 toast that follows.
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, pair).setup().get();
        waitFor(() -> ((TextView) compare.findViewById(R.id.name2)).getText().length() > 0);
        compare.findViewById(R.id.btn_vote1).performClick();
        waitFor(() -> compare.getString(R.string.compare04).equals(ShadowToast.getTextOfLatestToast()));

        // Reopened with cmt "V", the page's PlayerVoteFragment lists that single vote, and the
        // other player of the pair shows in playername2.
        PlayerInfoActivity activity = openPlayer("300100007", "V");
        View votes = fragment(activity, PlayerVoteFragment.class).getView();
        RecyclerView list = votes.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View vote = row(list, 0);
        assertEquals("앙투안 르블랑", text(vote, R.id.playername2));

        // who voted: the user's own row withdraws the vote
        vote.performLongClick();
        // The long press opens a dialog whose mRecyclerView1 lists the voters; it can appear after
        // the press, so both the dialog and the list are awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView1) != null);
        RecyclerView voters = ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView1);
        assertEquals(1, voters.getAdapter().getItemCount());
        // Tapping the user's own row asks for confirmation, and accepting it gives the pinfo50
        // toast.
        row(voters, 0).performClick();
        positive();
        waitFor(() -> activity.getString(R.string.pinfo50).equals(ShadowToast.getTextOfLatestToast()));

        // With the vote withdrawn, opening the same page again ends in the compare08 toast.
        PlayerInfoActivity again = openPlayer("300100007", "V");
        waitFor(() -> again.getString(R.string.compare08).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookmarksAreListedSortedAndDeleted() {
        // Bookmarks both players through the menu and its confirm dialog; each save must show
        // pinfo41.
        for (String spid : new String[]{"300100001", "300100002"}) {
            PlayerInfoActivity activity = openPlayer(spid, null);
            infoView(activity);
            shadowOf(activity).clickMenuItem(R.id.btn_bookmark);
            positive();
            assertEquals(activity.getString(R.string.pinfo41), ShadowToast.getTextOfLatestToast());
        }

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.mRecyclerView);
        // The bookmark screen first lists them in the order they were added.
        waitFor(() -> names(list).equals(List.of("강현우", "마르코 실바")));

        shadowOf(bookmarks).clickMenuItem(R.id.sprintspeed); // 85 and 86, highest first
        // Sorting by sprint speed puts 86 before 85, which reverses the list.
        waitFor(() -> names(list).equals(List.of("마르코 실바", "강현우")));

        // A long press followed by a confirm deletes the top row; after two rounds the adapter is
        // empty.
        row(list, 0).performLongClick();
        positive();
        waitFor(() -> names(list).equals(List.of("강현우")));
        row(list, 0).performLongClick();
        positive();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Reads the playername text of every adapter row in position order, so a whole list can be
     * compared in one equals.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(shown(row(list, i), R.id.playername));
        }
        return names;
    }
}
