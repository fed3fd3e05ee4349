package com.jalrenix.fo4book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.ServerChecker;

/**
 * The launcher: one entry for each screen that no other screen opens. At start it runs the
 * daily server check of a logged-in user.
 */
public class MainActivity extends BaseActivity {

    /** Entry titles and the screens they open, in the order shown. */
    static final int[] TITLES = {
            R.string.main_search, R.string.main_bookmark, R.string.main_team, R.string.main10,
            R.string.main_allcomment, R.string.main_forum, R.string.main_forumbookmark,
            R.string.main_notifi, R.string.main_usersearch, R.string.main_livechat,
            R.string.main_cardmaker, R.string.main_manager, R.string.main_calculator,
            R.string.main_setting, R.string.main_login
    };
    static final Class<?>[] SCREENS = {
            SearchActivity.class, BookmarkActivity.class, TeamActivity.class, PlayerSkillActivity.class,
            PlayerAllCommentActivity.class, ForumActivity.class, ForumBookmarkActivity.class,
            NotifiHistoryActivity.class, UserSearchInfoActivity.class, LiveChatListActivity.class,
            CardMakerActivity.class, ManagerActivity.class, CalculatorActivity.class,
            SettingActivity.class, LoginActivity.class
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initAds2();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = findViewById(R.id.mainList);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_main, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SCREENS[position]);
            if (SCREENS[position] == ForumActivity.class) {
                intent.putExtra("flag", "");
            }
            if (SCREENS[position] == LoginActivity.class) {
                intent.putExtra("fromActivity", MainActivity.class.getSimpleName());
            }
            startActivity(intent);
        });

        if (savedInstanceState == null) {
            ServerChecker.checkServerData(this);
        }
    }
}
