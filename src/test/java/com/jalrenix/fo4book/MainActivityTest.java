/*
 * Checks the main menu: each entry shows the label from its expected string resource, in table
 * order, and a click on it starts the matching activity.
 */
package com.jalrenix.fo4book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalrenix.fo4book.activity.BookmarkActivity;
import com.jalrenix.fo4book.activity.CalculatorActivity;
import com.jalrenix.fo4book.activity.CardMakerActivity;
import com.jalrenix.fo4book.activity.ForumActivity;
import com.jalrenix.fo4book.activity.ForumBookmarkActivity;
import com.jalrenix.fo4book.activity.LiveChatListActivity;
import com.jalrenix.fo4book.activity.LoginActivity;
import com.jalrenix.fo4book.activity.MainActivity;
import com.jalrenix.fo4book.activity.ManagerActivity;
import com.jalrenix.fo4book.activity.NotifiHistoryActivity;
import com.jalrenix.fo4book.activity.PlayerAllCommentActivity;
import com.jalrenix.fo4book.activity.PlayerSkillActivity;
import com.jalrenix.fo4book.activity.SearchActivity;
import com.jalrenix.fo4book.activity.SettingActivity;
import com.jalrenix.fo4book.activity.TeamActivity;
import com.jalrenix.fo4book.activity.UserSearchInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mainList);
        // Each pair holds a label resource and the activity its entry opens; the table index is
        // the list position, so reordering the menu means reordering this table.
        Object[][] expected = {
                {R.string.main_search, SearchActivity.class}, {R.string.main_bookmark, BookmarkActivity.class},
                {R.string.main_team, TeamActivity.class}, {R.string.main10, PlayerSkillActivity.class},
                {R.string.main_allcomment, PlayerAllCommentActivity.class}, {R.string.main_forum, ForumActivity.class},
                {R.string.main_forumbookmark, ForumBookmarkActivity.class}, {R.string.main_notifi, NotifiHistoryActivity.class},
                {R.string.main_usersearch, UserSearchInfoActivity.class}, {R.string.main_livechat, LiveChatListActivity.class},
                {R.string.main_cardmaker, CardMakerActivity.class}, {R.string.main_manager, ManagerActivity.class},
                {R.string.main_calculator, CalculatorActivity.class}, {R.string.main_setting, SettingActivity.class},
                {R.string.main_login, LoginActivity.class}};
        // Checking the count first makes an added or removed entry fail here, rather than as a
        // mismatch partway through the loop.
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(activity.getString((Integer) expected[i][0]), list.getAdapter().getItem(i));
            // The click is routed by position, so no row view is passed; the id argument reuses
            // the index.
            list.performItemClick(null, i, i);
            // getNextStartedActivity removes what it returns, so each pass reads only the intent
            // started by this click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][1]).getName(), started.getComponent().getClassName());
        }
    }
}
