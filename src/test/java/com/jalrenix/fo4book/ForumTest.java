/*
 * Robolectric tests of the forum against the TestSupport server. They cover writing posts, finding
 * them in a board's list, opening, liking, commenting, replying, editing and deleting. They also
 * cover refusals, search, bookmarks, the image viewer, push-message history and device-token
 * upload. Each screen is built from the intent the previous screen started, as on a device. The
 * helpers read rows through TestSupport.row and dialogs through TestSupport.dialog, and post
 * leaves the regTime preference reset so posts can follow one another.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.dialog;
import static com.jalrenix.fo4book.TestSupport.fragment;
import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.toast;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.activity.ForumActivity;
import com.jalrenix.fo4book.activity.ForumBookmarkActivity;
import com.jalrenix.fo4book.activity.ForumViewActivity;
import com.jalrenix.fo4book.activity.ForumWriteActivity;
import com.jalrenix.fo4book.activity.ImageViewerActivity;
import com.jalrenix.fo4book.activity.MainActivity;
import com.jalrenix.fo4book.activity.NotifiHistoryActivity;
import com.jalrenix.fo4book.cardmaker.ImageViewerFragment;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.helper.PushMessageService;
import com.jalrenix.fo4book.util.AppPreferences;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;
import me.relex.photodraweeview.PhotoDraweeView;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static ForumWriteActivity writer(Intent intent) {
        return Robolectric.buildActivity(ForumWriteActivity.class, intent).setup().get();
    }

    /** Fills the write screen and confirms; the post lands on board "F". */
    private static void post(String title, String html) {
        // The "flag" extra picks the board the write screen posts to.
        ForumWriteActivity write = writer(new Intent().putExtra("flag", "F"));
        ((EditText) write.findViewById(R.id.title)).setText(title);
        ((RichEditor) write.findViewById(R.id.editor)).setHtml(html);
        write.findViewById(R.id.btn_save).performClick();
        // Confirms the save dialog; toast then waits for the comm08 message.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(R.string.comm08);
        AppPreferences.putPref(AppPreferences.regTime, "0"); // the next post comes more than 12 s later
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Rows without a title view are skipped, so the list holds only rows that show a title.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row whose title (shown after its board's name) is this one, or -1. */
    private static int indexOf(RecyclerView list, String title) {
        List<String> titles = titles(list);
        for (int i = 0; i < titles.size(); i++) {
            // A row matches when its text ends with a space and the title, e.g. a board name
            // followed by " " + title.
            if (titles.get(i).endsWith(" " + title)) {
                return i;
            }
        }
        return -1;
    }

    private static RecyclerView board(ForumActivity forum) {
        RecyclerView list = forum.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The post whose title is given, opened from the board of all posts. */
    private static ForumViewActivity open(String title) {
        // An empty flag opens the list of all boards, where any post can be found.
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, new Intent().putExtra("flag", "")).setup().get();
        RecyclerView list = board(forum);
        waitFor(() -> indexOf(list, title) >= 0);
        row(list, indexOf(list, title)).performClick();
        // The row click starts ForumViewActivity; its intent is replayed to build that screen.
        Intent intent = shadowOf(forum).getNextStartedActivity();
        ForumViewActivity view = Robolectric.buildActivity(ForumViewActivity.class, intent).setup().get();
        // The post loads asynchronously, so the test waits until its title is shown.
        waitFor(() -> ((TextView) view.findViewById(R.id.title)).getText().toString().equals(title));
        return view;
    }

    private static List<String> comments(ForumViewActivity view) {
        LinearLayout list = view.findViewById(R.id.forum_comment_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Collects the cont text of each comment row in display order, so replies can be
            // checked by position.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.cont)).getText().toString());
        }
        return texts;
    }

    private static void submit(String text) {
        // The latest dialog holds the comment input; its positive button submits.
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.player_comment)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void writeAPostFindItOpenItAndLikeIt() {
        TestSupport.login("1001", "테스트유저");
        post("측면 공격 전술 공유", "<p>윙어를 넓게 씁니다.</p>");

        ForumViewActivity view = open("측면 공격 전술 공유");
        WebView body = view.findViewById(R.id.cont);
        // The body HTML reaches the WebView through loadDataWithBaseURL, so the paragraph text is
        // looked for in that data.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("윙어를 넓게 씁니다."));
        // a link that no installed app opens leaves the post on screen
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "nothandled://post/1"));

        view.findViewById(R.id.ic_like).performClick();
        // One like raises the count shown to "1" once the server answers.
        waitFor(() -> ((TextView) view.findViewById(R.id.like_cnt)).getText().toString().equals("1"));
    }

    @Test
    public void commentReplyEditAndDeleteOnAPost() {
        TestSupport.login("1001", "테스트유저");
        post("댓글 연습 글", "<p>댓글을 달아 주세요</p>");
        ForumViewActivity view = open("댓글 연습 글");

        ((EditText) view.findViewById(R.id.forum_comment)).setText("첫 댓글");
        view.findViewById(R.id.btn_commentsave).performClick();
        // Confirms the comment dialog.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments(view).equals(List.of("첫 댓글")));

        // Clears regTime again so the reply is not refused for following the comment too soon.
        AppPreferences.putPref(AppPreferences.regTime, "0");
        LinearLayout list = view.findViewById(R.id.forum_comment_list);
        // The reply button on the first comment opens the reply dialog, and the reply is listed
        // right after its parent.
        list.getChildAt(0).findViewById(R.id.cmt).performClick();
        submit("답글입니다");
        waitFor(() -> comments(view).equals(List.of("첫 댓글", "답글입니다")));

        // A long click opens the comment's menu dialog, where the neutral button edits.
        list.getChildAt(0).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        submit("고친 댓글");
        waitFor(() -> comments(view).equals(List.of("고친 댓글", "답글입니다")));

        // Long-clicking the reply and pressing the positive button deletes it, leaving only the
        // edited comment.
        list.getChildAt(1).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> comments(view).equals(List.of("고친 댓글")));
    }

    @Test
    public void authorEditsAndDeletesThePost() {
        TestSupport.login("1001", "테스트유저");
        post("고칠 글", "<p>처음 내용</p>");
        ForumViewActivity view = open("고칠 글");

        // The modify item starts the write screen with the post's data, so its title comes
        // prefilled.
        shadowOf(view).clickMenuItem(R.id.action_modify);
        Intent edit = shadowOf(view).getNextStartedActivity();
        ForumWriteActivity write = writer(edit);
        EditText title = write.findViewById(R.id.title);
        assertEquals("고칠 글", title.getText().toString());
        title.setText("고친 글");
        write.findViewById(R.id.btn_save).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The comm35 toast confirms the edit.
        toast(R.string.comm35);

        ForumViewActivity edited = open("고친 글");
        shadowOf(edited).clickMenuItem(R.id.action_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting finishes the post screen.
        waitFor(edited::isFinishing);
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, new Intent().putExtra("flag", "F")).setup().get();
        RecyclerView list = board(forum);
        // The list must be non-empty, so that the edited title's absence is checked after board F
        // has loaded.
        waitFor(() -> indexOf(list, "고친 글") < 0 && !titles(list).isEmpty());
    }

    @Test
    public void refusalsAndTheBookmarkList() {
        ForumWriteActivity write = writer(new Intent().putExtra("flag", "F"));
        write.findViewById(R.id.btn_save).performClick();
        // Saving while logged out is refused with comm05.
        assertEquals(write.getString(R.string.comm05), ShadowToast.getTextOfLatestToast());
        TestSupport.login("1001", "테스트유저");
        ((RichEditor) write.findViewById(R.id.editor)).setHtml("<p>제목 없는 글</p>");
        write.findViewById(R.id.btn_save).performClick();
        // Logged in but with no title, saving is refused with comm22.
        assertEquals(write.getString(R.string.comm22), ShadowToast.getTextOfLatestToast());

        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, new Intent().putExtra("flag", "")).setup().get();
        RecyclerView posts = board(forum);
        ((MaterialSearchView) forum.findViewById(R.id.search_view)).setQuery("팁", true);
        // Submitting a search shows forum01 while the search runs.
        assertEquals(forum.getString(R.string.forum01), ShadowToast.getTextOfLatestToast());
        ((MaterialSearchView) forum.findViewById(R.id.search_view)).setQuery("없는 낱말", true);
        toast(R.string.forum02);
        // A query without matches shows forum02. Idling the main looper lets the list lay out,
        // after which it holds no rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posts.getChildCount());

        // The post with this title is one the test server already holds.
        ForumViewActivity view = open("4-2-3-1 추천 스쿼드");
        shadowOf(view).clickMenuItem(R.id.action_bookmark);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the bookmark dialog shows pinfo41.
        toast(R.string.pinfo41);
        ForumBookmarkActivity bookmarks = Robolectric.buildActivity(ForumBookmarkActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.mRecyclerView);
        // The bookmark list shows exactly one titled row, the bookmarked post.
        waitFor(() -> list.getAdapter() != null && titles(list).size() == 1 && indexOf(list, "4-2-3-1 추천 스쿼드") == 0);
        row(list, 0).performLongClick();
        // Long click, then the positive button, removes the bookmark and empties the list.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(list).isEmpty());
    }

    @Test
    public void tappedImageOpensTheViewer() {
        TestSupport.login("1001", "테스트유저");
        // as EditorActivity inserts an uploaded image: the large copy ("h") shown, the link in alt
        String first = TestSupport.server().baseUrl() + "img/one.png";
        String second = TestSupport.server().baseUrl() + "img/two.png";
        // The large copy's name is the image name with "h" before the extension, e.g. two.png
        // becomes twoh.png.
        String secondLarge = second.replace("two.png", "twoh.png");
        post("그림 두 장", "<p>사진</p><img src=\"" + first.replace("one.png", "oneh.png") + "\" alt=\"" + first
                + "\"><img src=\"" + secondLarge + "\" alt=\"" + second + "\">");
        ForumViewActivity view = open("그림 두 장");
        WebView body = view.findViewById(R.id.cont);
        // The hit test reports the second image's large copy, so the touch below acts as a tap on
        // it.
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, secondLarge));
        shadowOf(body).getOnTouchListener().onTouch(body, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets each image's alt link in page order, and the tapped large copy is mapped
        // back to its alt link as thisPath.
        assertEquals(List.of(first, second), viewer.getStringArrayListExtra("pathList"));
        assertEquals(second, viewer.getStringExtra("thisPath"));

        // the viewer decodes and shows the tapped image
        ImageViewerActivity images = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().visible().get();
        PhotoDraweeView photo = fragment(images, ImageViewerFragment.class).getView().findViewById(R.id.imageView);
        waitFor(() -> photo.getHierarchy().hasImage());
    }

    /** A data message as the platform hands it to the app's messaging service. */
    private static void push(PushMessageService service, String flag, String id, String message) {
        // The message id joins the post id and the text, so that each pushed message gets its own
        // id.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", id + message)
                .putExtra("google.sent_time", System.currentTimeMillis()).putExtra("flag", flag).putExtra("id", id).putExtra("message", message));
    }

    @Test
    public void pushMessagesFillTheHistoryAndTheTokenReachesTheServer() {
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        push(service, "F", "2", "새 댓글이 달렸습니다");
        NotifiHistoryActivity history = Robolectric.buildActivity(NotifiHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.mRecyclerView);
        // The single pushed message is the one history row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("새 댓글이 달렸습니다", ((TextView) row(list, 0).findViewById(R.id.message)).getText().toString());
        row(list, 0).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), opened.getComponent().getClassName());
        // Opening the row starts the post whose id came in the message.
        assertEquals("2", opened.getStringExtra("fid"));
        DatabaseHelper helper = new DatabaseHelper();
        android.database.sqlite.SQLiteDatabase db = helper.openWithAttachments();
        Cursor c = db.rawQuery("SELECT readyn FROM NOTIFI_HISTORY", null);
        c.moveToFirst();
        // Opening the row marks the stored message as read.
        assertEquals("Y", c.getString(0));
        c.close();

        // 알림 끄기 on that post: its next message is not stored
        row(list, 0).performLongClick();
        // The neutral button in the row's menu turns notifications off for that post.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        toast(R.string.notifi17);
        push(service, "F", "2", "댓글이 또 달렸습니다");
        c = db.rawQuery("SELECT message FROM NOTIFI_HISTORY", null);
        // The second message for the muted post was not stored, so only one row is left.
        assertEquals(1, c.getCount());
        c.close();
        helper.close();

        // a new token goes with the next updateDeviceToken call (the daily check already ran today)
        TestSupport.login("1001", "테스트유저");
        // Setting checkDate to today (yyyyMMdd) keeps the daily check from running, so the next
        // MainActivity start is the one that sends the token.
        AppPreferences.putPref(AppPreferences.checkDate, new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The server's last updateDeviceToken request must carry the new token as p1.
        waitFor(() -> TestSupport.server().lastRequest("user/updateDeviceToken") != null
                && "device-token-1".equals(TestSupport.server().lastRequest("user/updateDeviceToken").get("p1")));
    }
}
