/*
 * Exercises player comments through the real screens. openComments and cardComments build a player
 * page and return the list on its first or third tab, write and submit drive the post dialog, and
 * texts reads the shown comment text back. Login state and the time of the last post live in
 * preferences, so tests switch users with TestSupport.login and reset the post time before a post
 * that would otherwise come too soon. What a report sent is read back from the server with
 * lastRequest.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.dialog;
import static com.jalrenix.fo4book.TestSupport.fragment;
import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.shown;
import static com.jalrenix.fo4book.TestSupport.toast;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrenix.fo4book.activity.PlayerAllCommentActivity;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.cardmaker.PlayerCommentFragment;
import com.jalrenix.fo4book.cardmaker.PlayerCommentFragment2;
import com.jalrenix.fo4book.util.AppPreferences;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The per-person comment tab of the player page, and the board of all comments. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCommentsTest {
    /**
     * Set fresh before each test.
     */
    StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** The player page on its per-person comment tab; each test uses its own player. */
    private static RecyclerView openComments(String spid) {
        PlayerInfoActivity activity = Robolectric.buildActivity(PlayerInfoActivity.class,
                new Intent().putExtra("spid", spid)).setup().get();
        // The tab is switched only after the player has loaded.
        waitFor(() -> activity.getPlayer() != null);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0, false);
        // The always-true wait gives the tab switch a pass before the fragment's view is looked
        // up.
        waitFor(() -> true);
        return fragment(activity, PlayerCommentFragment.class).getView().findViewById(R.id.mRecyclerView);
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // A row with no cont view records null; the block test relies on this for the row of a
            // blocked writer.
            texts.add(row.findViewById(R.id.cont) == null ? null : shown(row, R.id.cont));
        }
        return texts;
    }

    /** Types into the open dialog's comment field and presses its positive button. */
    private static void submit(String text) {
        ((EditText) dialog().findViewById(R.id.player_comment)).setText(text);
        // The dialog is looked up again rather than kept, so a refused post can be retried by
        // calling this again.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * The write button sits in the layout two levels above the list, so it is reached through the
     * list's grandparent.
     */
    private static void write(RecyclerView list, String text) {
        ((View) list.getParent().getParent()).findViewById(R.id.btn_write).performClick();
        waitFor(() -> true);
        submit(text);
    }

    /** The next post counts as more than 12 s after the last one. */
    private static void letTimePass() {
        // Called between posts by the same user; without it the second post in a test is refused,
        // as the rules test shows.
        AppPreferences.putPref(AppPreferences.regTime, "0");
    }

    @Test
    public void writeReplyEditAndDeleteOwnComment() {
        TestSupport.login("1001", "테스트유저");
        RecyclerView list = openComments("300100003");
        write(list, "중원의 핵심입니다");
        // comm08 confirms the post.
        toast(R.string.comm08);
        waitFor(() -> texts(list).equals(List.of("중원의 핵심입니다")));

        letTimePass();
        // A comment's cmt button opens a reply dialog, and the reply is listed after its parent.
        row(list, 0).findViewById(R.id.cmt).performClick();
        waitFor(() -> true);
        submit("동의합니다");
        waitFor(() -> texts(list).equals(List.of("중원의 핵심입니다", "동의합니다")));

        // On one's own comment, the long-press dialog's neutral button edits and its positive
        // button deletes; an edited comment keeps its place.
        row(list, 0).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);
        submit("수비도 좋습니다");
        waitFor(() -> texts(list).equals(List.of("수비도 좋습니다", "동의합니다")));

        row(list, 1).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // pinfo50 confirms the delete, and only the reply is removed.
        toast(R.string.pinfo50);
        waitFor(() -> texts(list).equals(List.of("수비도 좋습니다")));
    }

    @Test
    public void postsThatBreakTheRulesAreRefused() {
        // Before login the write button refuses at once with comm05, so this is checked without
        // waiting.
        RecyclerView list = openComments("300100004");
        ((View) list.getParent().getParent()).findViewById(R.id.btn_write).performClick();
        assertEquals(App.getAppContext().getString(R.string.comm05), ShadowToast.getTextOfLatestToast());

        TestSupport.login("1001", "테스트유저");
        // One character is refused with main11, and the same submit then retries with other texts.
        write(list, "a");
        toast(R.string.main11);
        submit("fuck 이 선수");
        // The refusal names the banned word in brackets after comm06.
        String banned = App.getAppContext().getString(R.string.comm06) + "[fuck]";
        waitFor(() -> banned.equals(ShadowToast.getTextOfLatestToast()));
        submit("첫 번째 의견입니다");
        toast(R.string.comm08);
        write(list, "두 번째 의견입니다");
        // comm18 is formatted with a placeholder number that is then turned into \d+, so any count
        // of seconds matches; for example, a text such as "wait 999 s" becomes the pattern "wait
        // \d+ s".
        String wait = App.getAppContext().getString(R.string.comm18, "999").replace("999", "\\d+");
        waitFor(() -> ShadowToast.getTextOfLatestToast().matches(wait));
        // The refused post must not appear in the list.
        waitFor(() -> texts(list).equals(List.of("첫 번째 의견입니다")));
    }

    @Test
    public void likeReportAndBlockAnotherWriter() {
        // The other account posts first, so the comment belongs to 2002 when 1001 reacts to it.
        TestSupport.login("2002", "피온마스터");
        RecyclerView first = openComments("300100005");
        write(first, "이 선수 별로예요");
        toast(R.string.comm08);

        TestSupport.login("1001", "테스트유저");
        RecyclerView list = openComments("300100005");
        waitFor(() -> texts(list).equals(List.of("이 선수 별로예요")));

        // The same row view is used for the like, report and block steps.
        View comment = row(list, 0);
        shown(comment, R.id.username); // the writer's name, not under the buttons
        shown(comment, R.id.like_cnt);
        comment.findViewById(R.id.ic_like).performClick();
        // The like shows up in this row's count.
        waitFor(() -> ((TextView) comment.findViewById(R.id.like_cnt)).getText().toString().equals("1"));

        comment.findViewById(R.id.warn).performClick();
        // Waiting for warncause ensures the latest dialog is the report form and not an earlier
        // one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.warncause) != null);
        Dialog report = ShadowDialog.getLatestDialog();
        ((Spinner) report.findViewById(R.id.userWarnType)).setSelection(1);
        ((EditText) report.findViewById(R.id.warncause)).setText("근거 없는 비방입니다");
        ((AlertDialog) report).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(R.string.comm41);
        // p0 is the reported writer, p2 the reporter and p3 the typed cause; the selected report
        // type is not checked.
        Map<String, String> sent = server.lastRequest("user/regUserWarn4");
        assertEquals("2002", sent.get("p0"));
        assertEquals("1001", sent.get("p2"));
        assertEquals("근거 없는 비방입니다", sent.get("p3"));

        comment.findViewById(R.id.username).performClick();
        // Clicking the writer's name opens a dialog with a block button, which is followed by a
        // confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.block) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A fresh page shows the block: the blocked writer's comment still takes a row, but that
        // row has no text view.
        RecyclerView again = openComments("300100005");
        waitFor(() -> again.getAdapter().getItemCount() == 1);
        assertNull(row(again, 0).findViewById(R.id.cont));
    }

    /** The card-comment tab of the player page this intent opens. */
    private static RecyclerView cardComments(Intent intent) {
        PlayerInfoActivity activity = Robolectric.buildActivity(PlayerInfoActivity.class, intent).setup().get();
        // Tab 2 is set once the player has loaded; PlayerCommentFragment2 holds comments about the
        // card.
        waitFor(() -> activity.getPlayer() != null);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        waitFor(() -> true);
        return fragment(activity, PlayerCommentFragment2.class).getView().findViewById(R.id.mRecyclerView);
    }

    @Test
    public void boardListsCardCommentsOpensTheirTabAndRefusesShortSearches() {
        TestSupport.login("1001", "테스트유저");
        // This comment is on the person tab and must stay off the board, which lists only card
        // comments.
        write(openComments("300100006"), "르블랑 최고의 수비수"); // about the person, not the card
        toast(R.string.comm08);
        // Needed because both posts are by the same user within moments.
        letTimePass();
        write(cardComments(new Intent().putExtra("spid", "300100006")), "르블랑 이 카드 강추");
        toast(R.string.comm08);

        PlayerAllCommentActivity board = Robolectric.buildActivity(PlayerAllCommentActivity.class).setup().get();
        RecyclerView list = board.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter() != null && texts(list).equals(List.of("르블랑 이 카드 강추")));
        // Opening a board row starts the player page with the card's spid and cmt set to Y.
        row(list, 0).performClick();
        Intent opened = shadowOf(board).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("300100006", opened.getStringExtra("spid"));
        assertEquals("Y", opened.getStringExtra("cmt"));
        // Building a page from the opened intent shows that the comment appears on its card tab.
        RecyclerView tab = cardComments(opened);
        waitFor(() -> tab.getAdapter().getItemCount() > 0 && texts(tab).contains("르블랑 이 카드 강추"));

        MaterialSearchView search = board.findViewById(R.id.search_view);
        search.setQuery("르", true);
        // A single letter is refused at once with forum01, so no wait is needed.
        assertEquals(board.getString(R.string.forum01), ShadowToast.getTextOfLatestToast());
        search.setQuery("없는댓글", true); // no match empties the list
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
