/*
 * Shows one forum board as an endlessly scrolling list. Each request asks ForumApi for a page of
 * 50 posts and appends them to a shared items list that ForumListAdapter renders. Every reload
 * path (first open, swipe refresh, search submit, leaving search, returning from another screen)
 * resets page and endReached and then calls loadPosts, the only place where posts enter the list.
 * loadPosts is guarded by the loading and endReached flags. Its callback advances page, attaches
 * or detaches the bottom-scroll listener, and on some pages hands the list to a NativeAdLoader,
 * which onDestroy later releases.
 */
package com.jalrenix.fo4book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.ads.NativeAdLoader;
import com.jalrenix.fo4book.adapter.ForumListAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.ForumApi;
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.helper.fastscroller.FastScroller;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class ForumActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;
    FastScrollRecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Board identifier read from the "flag" extra. It labels the toolbar, goes to the adapter and
     * the API, and is forwarded to the write screen.
     */
    String boardFlag = "";

    MaterialSearchView searchView = null;
    /**
     * Current search text. An empty string means the plain board listing, and updateTitle and
     * onBackPressed test for exactly that.
     */
    String searchQuery = "";
    RadioGroup searchTargetGroup = null;

    List<Object> items = null;
    /**
     * Values of each post's "r0" field already added, used to skip repeats across pages. It is
     * cleared whenever page 1 is loaded.
     */
    List<String> seenTitles = null;

    RecyclerView.OnScrollListener scrollListener = null;
    /**
     * Next page to request, starting at 1. It is incremented only after a response that added
     * posts.
     */
    int page = 1;
    /**
     * Written by onScrolled and read by onScrollStateChanged, so a load starts only once scrolling
     * stops at the last row.
     */
    boolean atBottom = false;

    FloatingActionButton writeButton = null;

    /**
     * True while a request is in flight. loadPosts returns early while it is set, so scroll events
     * cannot start overlapping requests.
     */
    boolean loading = false;

    List<NativeAdLoader> adLoaders = null;

    /**
     * Set once a page returns fewer than 50 rows or nothing new. It blocks loadPosts until a reset
     * sets it false again.
     */
    boolean endReached = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        initAds2();
        setupViews();
    }

    private void setupViews() {

        // Read before the adapter is created because the adapter and the first loadPosts both need
        // it.
        boardFlag = getIntent().getStringExtra("flag");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(PlayerViewUtil.getForumLabel(boardFlag));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.search_view);
        recyclerView = findViewById(R.id.mRecyclerView);
        writeButton = findViewById(R.id.btn_write);
        searchTargetGroup = findViewById(R.id.searchWhereRadio);

        items = new ArrayList<>();
        seenTitles = new ArrayList<>();
        adapter = new ForumListAdapter(this, items, boardFlag);
        adLoaders = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // searchbox 이벤트
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries shorter than 2 or longer than 10 characters only show a toast. For
                // example "a" is rejected and the list keeps its old contents.
                if (query.length() < 2 || query.length() > 10) {
                    Toast t = Toast.makeText(ForumActivity.this, getString(R.string.forum01), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                } else {
                    // Restarting from page 1 makes the callback clear items and seenTitles before
                    // adding the search results.
                    recyclerView.scrollToPosition(0);
                    searchQuery = query;
                    page = 1;
                    endReached = false;
                    loadPosts();
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

                // Prefills the box with the active query so that reopening search shows what the
                // list is filtered by.
                if (!StringUtil.isBlank(searchQuery)) {
                    searchView.setQuery(searchQuery, false);
                }

                searchTargetGroup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {

                searchTargetGroup.setVisibility(View.GONE);
            }
        });

        // recycleview 하단 스크롤 이벤트
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The last row counts as reached when its index tc - 1 is visible; with 50 rows
                // that is position 49. An empty list or no visible row leaves atBottom false.
                int tc = layoutManager.getItemCount();
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                if (tc <= 0 || lastVisibleItemPosition == -1) {
                    atBottom = false;
                } else {
                    if (tc - 1 <= lastVisibleItemPosition)
                        atBottom = true;
                    else
                        atBottom = false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // The listener is not attached in setupViews. loadPosts adds it after a full page
                // and removes it at the end, so this only fires while more pages may exist.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (atBottom) {
                        loadPosts();
                    }
                }

            }

        };

        swipeRefresh = findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The spinner is hidden at once because loadPosts shows its own LoadingDialog. The
                // reset then reloads page 1.
                swipeRefresh.setRefreshing(false);
                page = 1;
                endReached = false;
                loadPosts();
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.black);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.front1);

        writeButton.setOnClickListener(this);

        recyclerView.getFastScrollDelegate().setFastScrollListener(new FastScroller.FastScrollListener() {
            @Override
            public void onFastScrolled(View handle, FastScroller fastScroller, int touchDeltaY, int viewScrollDeltaY, float scrollPercent) {

                // scrollPercent is truncated to a whole percentage, so only a drag to the very end
                // (1.0 becomes 100) starts a load. endReached is checked here as well as in
                // loadPosts.
                int p = (int) (scrollPercent * 100);
                if (p == 100 && !endReached) {
                    loadPosts();
                }
                Log.d("OnFastScrollListener", "onFastScrolled touchDeltaY->" + touchDeltaY + " viewScrollDeltaY->" + viewScrollDeltaY + " scrollPercent->" + scrollPercent);
            }

            @Override
            public void onFastScrollStart(View handle, FastScroller fastScroller) {
                Log.d("OnFastScrollListener", "onFastScrollStart");
            }

            @Override
            public void onFastScrollEnd(View handle, FastScroller fastScroller) {
                Log.d("OnFastScrollListener", "onFastScrollEnd");
            }
        });

        // First request; the scroll listener is attached only after this returns a full page.
        loadPosts();
    }

    private void updateTitle() {
        // Called after each successful page so the title reflects whether the list shows search
        // results.
        if (!"".equals(searchQuery)) {
            toolbar.setTitle(getString(R.string.forum03, searchQuery));
        } else {
            toolbar.setTitle(PlayerViewUtil.getForumLabel(boardFlag));
        }
    }

    public void loadPosts() {

        if (loading || endReached)
            return;

        loading = true;

        // The field code stays empty when there is no query. With a query, the checked radio
        // button maps to T, C, A or U, and the code stays empty if none is checked.
        String where = "";
        if (!StringUtil.isBlank(searchQuery)) {
            int id = searchTargetGroup.getCheckedRadioButtonId();
            if (id == R.id.radio_title) {
                where = "T";
            } else if (id == R.id.radio_cont) {
                where = "C";

            } else if (id == R.id.radio_titlecont) {
                where = "A";

            } else if (id == R.id.radio_username) {
                where = "U";

            }
        }

        ForumApi service = CryptoHelper.createDataClient().create(ForumApi.class);
        // Asks for 50 rows. The page number goes as a string through CryptoHelper.encryptAes,
        // while the query, field code and board go as given.
        Call<ResponseBody> request = service.getForumList(CryptoHelper.encryptAes(page + ""), "50", searchQuery, where, boardFlag);
        // The dialog is dismissed both in onResponse's finally block and in onFailure.
        LoadingDialog.showLoadingDialog(this);
        request.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    JSONObject json = new JSONObject(response.body().string());
                    // Returning here still runs the finally block, so loading is reset and the
                    // dialog closed, but page does not advance.
                    if (PlayerViewUtil.handleErrorResponse(json))
                        return;

                    JSONArray results = json.getJSONArray("r0");

                    // A reset to page 1 replaces the list rather than appending, so refreshed or
                    // searched rows never mix with old ones.
                    if (page == 1) {
                        items.clear();
                        seenTitles.clear();
                        adapter.notifyDataSetChanged();
                    }

                    List<JSONObject> temp = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject tmp = results.getJSONObject(i);
                        String title = tmp.getString("r0");
                        String cStat = tmp.getString("r11");
                        // Posts whose "r0" value was already recorded are dropped. Posts whose
                        // "r11" value is two characters starting with "P" are added but not
                        // recorded, so the same "r0" value can still pass this check on a later
                        // page.
                        if (!seenTitles.contains(title)) { // 이미 추가된 글은 건너뜀
                            if (!(cStat.length() == 2 && cStat.startsWith("P"))) {
                                seenTitles.add(title);
                            }
                            temp.add(tmp);
                        }
                    }

                    // A page with no new posts ends paging: the listener is removed and endReached
                    // is set. The early return leaves page unchanged.
                    if (temp.size() == 0) {
                        Toast t = Toast.makeText(ForumActivity.this, getString(R.string.forum02), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                        recyclerView.removeOnScrollListener(scrollListener);
                        endReached = true;

                        return;
                    }

                    // Ad rows are requested only on pages 1, 6, 11 and so on (page % 5 == 1), and
                    // only with more than 10 new posts. The position is drawn assuming 50 rows per
                    // earlier page. On page 6 with 50 posts, m is 5, b is 50 and the range is 270
                    // to 300; on page 1 with 30 posts it is 20 to 30. The position is computed
                    // before temp is appended.
                    if (temp.size() > 10 && page % 5 == 1) {
                        // 광고삽입
                        int m = page - 1;
                        int b = temp.size() < 50 ? temp.size() : 50;
                        int pos = PlayerViewUtil.randomInRange((m * 50) + 20, (m * 50) + b);
                        NativeAdLoader nal = new NativeAdLoader(ForumActivity.this,
                                items, adapter, pos, AppConstants.fbAdId4);
                        nal.loadAd2();
                        // Kept so that onDestroy can call destroyAds on every loader created here.
                        adLoaders.add(nal);
                    }
                    items.addAll(temp);


                    // A response with fewer than 50 rows is treated as the last page, so paging
                    // stops. The toast shows only past page 1.
                    if (results.length() < 50) {
                        recyclerView.removeOnScrollListener(scrollListener);
                        endReached = true;

                        if (page != 1) {
                            PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
                        }
                    } else {
                        // Removing before adding keeps exactly one registration of the listener,
                        // however many full pages arrive.
                        recyclerView.removeOnScrollListener(scrollListener);
                        recyclerView.addOnScrollListener(scrollListener);
                    }

                    // Advanced only here, after rows were added, so a failed request is retried
                    // with the same page number.
                    page++;
                    adapter.notifyDataSetChanged();
                    updateTitle();

                } catch (Exception e) {
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                } finally {
                    loading = false;
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Clears the guard so a later scroll or refresh can try again. page stays
                // unchanged.
                loading = false;
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open search box. Next it leaves an active search by reloading the
        // unfiltered board from page 1, and only then finishes the activity.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();

        } else if (!"".equals(searchQuery)) {
            recyclerView.scrollToPosition(0);
            searchQuery = "";
            page = 1;
            endReached = false;
            loadPosts();

        } else {
            finish();
            overridePendingTransition(0, 0);
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, requestCode, data);
        // Code 4 is the write screen started from onClick; a successful post clears any search so
        // the reload shows the whole board. Code 5 reloads on RESULT_OK without touching the
        // search. Other codes and non-OK results change nothing.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                searchQuery = "";
            } else {
                return;
            }
        } else if (requestCode == 5) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
        } else {
            return;
        }

        page = 1;
        endReached = false;
        loadPosts();
    }

    @Override
    public void onClick(View view) {
        // Writing requires a login; without one only a toast is shown.
        if (view == writeButton) {
            if (!AppPreferences.isLoggedIn()) {
                Toast t = Toast.makeText(ForumActivity.this, getString(R.string.comm05), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else {
                Intent intent = new Intent(ForumActivity.this, ForumWriteActivity.class);
                intent.putExtra("flag", boardFlag);
                startActivityForResult(intent, 4);
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Binds the search view to the toolbar action so tapping it opens the search box.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow runs the same staged back handling as the back key.
                onBackPressed();
                return true;

            case R.id.action_help:
                Intent intent = new Intent(ForumActivity.this, WebviewActivity.class);
                intent.putExtra("title", getString(R.string.comm44));
                intent.putExtra("url", getString(R.string.comm43));
                startActivity(intent);
                overridePendingTransition(0, 0);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Each ad loader created in loadPosts is released before the activity goes away.
        if (adLoaders != null && !adLoaders.isEmpty()) {
            for (NativeAdLoader l : adLoaders) {
                l.destroyAds();
            }
        }

        super.onDestroy();
    }

}
