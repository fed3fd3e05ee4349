/*
 * Shows one player, identified by the "spid" extra, across four ViewPager tabs, opening on tab 1.
 * A single loadPlayerInfo request fills three fragments: tab 1 gets the player and raw JSON, tab 0
 * gets "c0", and tab 2 gets "c2". The season list "s1" is stored for getSeasons. Tabs 0 and 2
 * share one MaterialSearchView, and tab selection rewires its listeners to the current fragment.
 * Back steps from other tabs to tab 1 before finishing. Public getters and the routing methods
 * dispatch to whichever tab is current.
 */
package com.jalrenix.fo4book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.MainTabPagerAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.cardmaker.PlayerCommentFragment;
import com.jalrenix.fo4book.cardmaker.PlayerCommentFragment2;
import com.jalrenix.fo4book.cardmaker.PlayerInfoFragment;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class PlayerInfoActivity extends BaseActivity {

    Toolbar toolbar;
    ImageView seasonImage;
    ViewPager pager;
    MainTabPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    /**
     * Required extra. When it is blank the activity finishes before any view is set up.
     */
    String playerId = null;
    /**
     * From the "cmt" extra. It can be null, which handleInitialAction treats as no action.
     */
    String initialAction = "";
    /**
     * Stays null until a response is parsed. updateTitle checks it before using it.
     */
    PlayerInfo player = null;
    MaterialSearchView searchView = null;
    /**
     * Filled from "s1" only after a successful load. Until then getSeasons returns null.
     */
    JSONArray seasons = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerinfo);

        // initial ad
        initAds2();

        initViews();
    }

    private void loadPlayerInfo() {

        // Sends the encrypted id, the Kakao user id from preferences, and "50".
        final String encryptedId = CryptoHelper.encryptAes(playerId);
        final String kakaoId = AppPreferences.getKakaoUserId();
        final Call<ResponseBody> response = CryptoHelper
                .createDataClient().create(PlayerApi.class)
                .getPlayerInfo(encryptedId, kakaoId, "50");

        LoadingDialog.showLoadingDialog(this);
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jo = new JSONObject(response.body().string());
                    boolean handled = PlayerViewUtil.handleErrorResponse(jo);
                    if (!handled) {
                        // The player is set before updateTitle so the title shows the name and
                        // season image.
                        player = new PlayerInfo(jo);
                        updateTitle("");
                        JSONArray comments = jo.getJSONArray("c0");
                        JSONArray notes = jo.getJSONArray("c2");
                        // These casts rely on the adapter returning these fragment types at
                        // positions 1, 0 and 2. A mismatch throws and lands in the catch, which
                        // closes the screen.
                        PlayerInfoFragment pif = (PlayerInfoFragment) pagerAdapter.getItem(1);
                        pif.bindPlayer(player, jo);

                        PlayerCommentFragment pcf = (PlayerCommentFragment) pagerAdapter.getItem(0);
                        pcf.appendComments(comments);

                        PlayerCommentFragment2 pcf2 = (PlayerCommentFragment2) pagerAdapter.getItem(2);
                        pcf2.applyPageResult(notes);

                        // Set last, so an exception in an earlier step leaves seasons null.
                        seasons = jo.getJSONArray("s1");
                    }
                } catch (Exception e) {
                    // Any parse or binding failure closes the screen. The inner catch still
                    // finishes if showing the error throws a NullPointerException.
                    try {
                        finish();
                        PlayerViewUtil.showNetworkError();
                        e.printStackTrace();
                    } catch (NullPointerException e2) {
                        finish();
                    }
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                t.printStackTrace();
                LoadingDialog.dismissLoadingDialog();
                // A transport failure also closes the screen, after the error and dialog are
                // handled.
                finish();
            }
        });
    }

    private void initViews() {
        Intent intent = getIntent();
        playerId = intent.getStringExtra("spid");
        initialAction = intent.getStringExtra("cmt");
        // Returns before any view is found, so pager stays null. onBackPressed checks for that.
        if (StringUtil.isBlank(playerId)) {
            Toast toast = Toast.makeText(this, getString(R.string.pinfo51), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        seasonImage = findViewById(R.id.toolbarseason);
        searchView = findViewById(R.id.search_view);

        pager = findViewById(R.id.pager);
        // A limit of 4 keeps all four pages retained while the user is on any one of them.
        pager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pinfo96)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pinfo00)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pinfo95)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pinfo85)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Sized to the four tabs added above.
        pagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(pagerAdapter);
        // The pager moves the tabs, and the tab listener below moves the pager.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                int position = tab.getPosition();
                // Closes search and resets the title, drops the previous tab's listeners, then
                // attaches listeners only for tabs 0 and 2. Tabs 1 and 3 leave search with none.
                if (searchView.isSearchOpen()) {
                    searchView.closeSearch();
                }
                updateTitle("");
                searchView.setOnQueryTextListener(null);
                searchView.setOnSearchViewListener(null);
                if (position == 0) {
                    PlayerCommentFragment nf = (PlayerCommentFragment) pagerAdapter.getItem(position);
                    nf.updateTitle();
                    searchView.setOnQueryTextListener(nf.getSearchListener());
                    searchView.setOnSearchViewListener(nf.getSearchViewListener());
                } else if (position == 2) {
                    PlayerCommentFragment2 nf = (PlayerCommentFragment2) pagerAdapter.getItem(position);
                    nf.updateTitle();
                    searchView.setOnQueryTextListener(nf.getSearchQueryListener());
                    searchView.setOnSearchViewListener(nf.getSearchViewListener());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Selects tab 1 without animation before loading, so it is showing when the data arrives.
        pager.setCurrentItem(1, false); // default player info fragment
        loadPlayerInfo();
    }

    private void handleInitialAction() {
        // "Y" opens tab 2 and "V" opens tab 3. Null or any other value stays on the current tab.
        if ("Y".equals(initialAction)) {
            selectTabTwo();
        } else if ("V".equals(initialAction)) {
            pager.setCurrentItem(3, true);
        }
    }

    public void scheduleInitialAction() {
        // Runs the action 100 ms later on this thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(() -> handleInitialAction(), 100);
    }

    public PlayerInfo getPlayer() {
        return player;
    }

    public String getPlayerId() {
        return playerId;
    }

    public MaterialSearchView getSearchView() {
        return searchView;
    }

    public JSONArray getSeasons() {
        return seasons;
    }

    public void selectTabTwo() {
        pager.setCurrentItem(2, true);
    }

    public void updateSearchItem(String id, int option) {
        // Tab 2 shows the report dialog and tab 0 the reply dialog. Tabs 1 and 3 ignore the call.
        int tabPos = pager.getCurrentItem();
        if (tabPos == 2) {
            PlayerCommentFragment2 nf = (PlayerCommentFragment2) pagerAdapter.getItem(tabPos);
            nf.showReportDialog(id, option);
        } else if (tabPos == 0) {
            PlayerCommentFragment nf = (PlayerCommentFragment) pagerAdapter.getItem(tabPos);
            nf.showReplyDialog(id, option);
        }
    }

    public void updateSearchQuery(String id, String key) {
        // Tab 2 shows the comment options dialog and tab 0 the delete dialog. Tabs 1 and 3 ignore
        // the call.
        int tabPos = pager.getCurrentItem();
        if (tabPos == 2) {
            PlayerCommentFragment2 nf = (PlayerCommentFragment2) pagerAdapter.getItem(tabPos);
            nf.showCommentOptionsDialog(id, key);
        } else if (tabPos == 0) {
            PlayerCommentFragment nf = (PlayerCommentFragment) pagerAdapter.getItem(tabPos);
            nf.showDeleteDialog(id, key);
        }
    }

    public void updateTitle(String title) {
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        // A blank title shows the player's name and loads the season image from season_url with
        // the season code. Before the player loads, "" gives an empty title. A non-blank title is
        // always shown as given.
        if (player != null && StringUtil.isBlank(title)) {
            String name = player.getDisplayName();
            titleTextView.setText(name);
            Picasso.get().load(getString(R.string.season_url, player.getSeasonCode())).into(seasonImage);
        } else {
            titleTextView.setText(title);
        }
        // A marquee scrolls only while the TextView is selected, so the title scrolls when too
        // long.
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setSelected(true);
    }

    @Override
    public void onBackPressed() {
        if (pager != null) {
            // Tab 1 finishes with no animation, then continues to super.onBackPressed.
            if (pager.getCurrentItem() == 1) {
                finish();
                overridePendingTransition(0, 0);
            } else if (pager.getCurrentItem() == 2) {
                if (searchView.isSearchOpen()) {
                    searchView.closeSearch();
                } else {
                    // Tab 2 first closes search. Otherwise a false result from clearSearch keeps
                    // the tab, and true returns to tab 1.
                    boolean cleared = ((PlayerCommentFragment2) pagerAdapter.getItem(2)).clearSearch();
                    if (!cleared) return;
                    pager.setCurrentItem(1, true);
                }
                return;
            } else if (pager.getCurrentItem() == 0) {
                if (searchView.isSearchOpen()) {
                    searchView.closeSearch();
                } else {
                    // Tab 0 follows the same rule with the first comment fragment.
                    boolean cleared = ((PlayerCommentFragment) pagerAdapter.getItem(0)).clearSearch();
                    if (!cleared) return;
                    pager.setCurrentItem(1, true);
                }
                return;
            } else if (pager.getCurrentItem() == 3) {
                // Tab 3 always returns to tab 1.
                pager.setCurrentItem(1, true);
                return;
            } else {
                return;
            }
        }
        // Also reached when setup stopped early and pager is null.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same tab-aware path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
