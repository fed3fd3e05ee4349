/*
 * Robolectric tests of live chat against the TestSupport server and the Firebase Realtime
 * Database. They cover the open and past room lists, presence counts for one user on two devices,
 * and sending and storing messages. They also cover removal of a message deleted on the server,
 * the wait between messages, and the refusals for logged-out and banned users. The stored helper
 * reads the database directly, so a test can check what a room wrote or delete from under it.
 */
package com.jalrenix.fo4book;

import static com.jalrenix.fo4book.TestSupport.row;
import static com.jalrenix.fo4book.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrenix.fo4book.activity.LiveChatHisListActivity;
import com.jalrenix.fo4book.activity.LiveChatHisRoomActivity;
import com.jalrenix.fo4book.activity.LiveChatListActivity;
import com.jalrenix.fo4book.activity.LiveChatRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Waits until the adapter has at least one row, since the list fills asynchronously.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** A room once it has joined: the user count shows its own connection. */
    private static LiveChatRoomActivity room(String fixture) {
        // The room is chosen by the "fixture" extra; "title" labels it.
        Intent intent = new Intent().putExtra("fixture", fixture).putExtra("title", "경기");
        LiveChatRoomActivity room = Robolectric.buildActivity(LiveChatRoomActivity.class, intent).setup().get();
        TextView users = room.findViewById(R.id.totalUserCount);
        // The connection count is set only after the room has joined, so a non-empty text marks
        // the room as ready.
        waitFor(() -> users.getText().length() > 0);
        return room;
    }

    private static void send(LiveChatRoomActivity room, String text) {
        View send = room.findViewById(R.id.btn_send);
        ((EditText) ((View) send.getParent()).findViewById(R.id.message)).setText(text); // the input beside the button
        send.performClick();
        // A wait on a condition that is already true gives the send a turn to run.
        waitFor(() -> true);
    }

    private static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Rows without a message view are skipped, so only message texts are collected.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView message = row(list, i).findViewById(R.id.message);
            if (message != null) {
                texts.add(message.getText().toString());
            }
        }
        return texts;
    }

    /** The "message" values stored under a path of the realtime database, by key. */
    private static Map<String, String> stored(String path) {
        Map<String, String> messages = new HashMap<>();
        // onChildAdded fires once for each child already at the path and then for each new one, so
        // the returned map stays live. The listener is never removed, and the other events are
        // ignored.
        FirebaseDatabase.getInstance().getReference(path).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                // Each child must be a map holding a "message" field; its value is kept as text
                // under the child's key.
                messages.put(snapshot.getKey(), String.valueOf(((Map<?, ?>) snapshot.getValue()).get("message")));
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previous) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previous) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // A wait on a condition that is already true gives the initial onChildAdded calls a chance
        // to arrive before the map is returned.
        waitFor(() -> true);
        return messages;
    }

    @Test
    public void openListShowsTheFixturesAndOpensARoom() {
        LiveChatListActivity open = Robolectric.buildActivity(LiveChatListActivity.class).setup().get();
        RecyclerView list = list(open);
        // The server lists two open fixtures, and the first opens room 9001.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent intent = shadowOf(open).getNextStartedActivity();
        assertEquals(LiveChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9001", intent.getStringExtra("fixture"));
    }

    @Test
    public void messageIsShownAndStoredAndTheNextOneWaits() {
        TestSupport.login("1001", "테스트유저");
        LiveChatRoomActivity room = room("9001");
        RecyclerView messages = room.findViewById(R.id.mRecyclerView);
        // The same user on a second device counts once, and stays online when one device leaves.
        ActivityController<LiveChatRoomActivity> second = Robolectric.buildActivity(LiveChatRoomActivity.class,
                new Intent().putExtra("fixture", "9001").putExtra("title", "경기")).setup();
        TextView online = room.findViewById(R.id.userCount);
        TextView connections = room.findViewById(R.id.totalUserCount);
        // Two connections from one user show a connection count of 2 and an online count of 1.
        waitFor(() -> connections.getText().toString().equals(room.getString(R.string.livechat10, "2")));
        assertEquals(room.getString(R.string.livechat09, "1"), online.getText().toString());
        // Closing the second device drops the connection count to 1 while the user stays online.
        second.pause().stop().destroy();
        waitFor(() -> connections.getText().toString().equals(room.getString(R.string.livechat10, "1")));
        assertEquals(room.getString(R.string.livechat09, "1"), online.getText().toString());

        send(room, "선제골 나왔네요");
        waitFor(() -> shown(messages).contains("선제골 나왔네요"));
        // The sent message is also written under the fixture's Messages path.
        assertEquals(true, stored("livechat/fixture_9001/Messages").containsValue("선제골 나왔네요"));
        // A message deleted on the server leaves the room too.
        stored("livechat/fixture_9001/Messages").forEach((key, text) -> {
            if (text.equals("선제골 나왔네요")) {
                // Removing the stored message by its key on the server must take it off the room's
                // list.
                FirebaseDatabase.getInstance().getReference("livechat/fixture_9001/Messages").child(key).removeValue();
            }
        });
        waitFor(() -> !shown(messages).contains("선제골 나왔네요"));

        send(room, "또 골!");
        // The wait toast is formatted with 999, and 999 is then replaced by \d+, so a toast with
        // any number of seconds matches.
        String wait = room.getString(R.string.comm18, "999").replace("999", "\\d+");
        waitFor(() -> ShadowToast.getTextOfLatestToast().matches(wait));
        // The refused message is not written to the database.
        assertEquals(false, stored("livechat/fixture_9001/Messages").containsValue("또 골!"));
    }

    @Test
    public void loggedOutAndBannedUsersCannotSend() {
        // A room can be opened logged out, but sending is refused with comm05.
        send(room("9002"), "안녕하세요");
        assertEquals(App.getAppContext().getString(R.string.comm05), ShadowToast.getTextOfLatestToast());

        Map<String, Object> ban = new HashMap<>();
        ban.put("userid", "3003");
        ban.put("status", "B");
        // The ban record, with this user id and status B, is pushed before the user logs in and
        // joins.
        FirebaseDatabase.getInstance().getReference("/livechat_banuser").push().setValue(ban);
        TestSupport.login("3003", "정지유저");
        LiveChatRoomActivity room = room("9002");
        send(room, "안녕하세요");
        // The banned user's send is refused with comm36 and nothing is stored.
        assertEquals(room.getString(R.string.comm36), ShadowToast.getTextOfLatestToast());
        assertEquals(false, stored("livechat/fixture_9002/Messages").containsValue("안녕하세요"));

        // A room opened without a fixture says so and closes cleanly.
        Robolectric.buildActivity(LiveChatRoomActivity.class, new Intent().putExtra("title", "경기")).setup().destroy();
        // A room without a fixture shows livechat03, and destroying it raises no error.
        assertEquals(room.getString(R.string.livechat03), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastListOpensAPastRoomWithItsMessages() {
        LiveChatHisListActivity past = Robolectric.buildActivity(LiveChatHisListActivity.class).setup().get();
        row(list(past), 0).performClick();
        Intent intent = shadowOf(past).getNextStartedActivity();
        assertEquals(LiveChatHisRoomActivity.class.getName(), intent.getComponent().getClassName());
        // The first past room is fixture 8001, and its room lists stored messages.
        assertEquals("8001", intent.getStringExtra("fixture"));
        LiveChatHisRoomActivity room = Robolectric.buildActivity(LiveChatHisRoomActivity.class, intent).setup().get();
        RecyclerView messages = list(room);
        assertEquals(false, shown(messages).isEmpty());
    }
}
