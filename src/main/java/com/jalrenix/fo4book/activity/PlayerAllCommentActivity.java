/*
 * Shows the board comments for all players as a paged, searchable list that loads 100 rows per
 * request. Every load goes through loadComments: at start, on search submit, on swipe refresh,
 * when scrolling stops at the last row, when the fast scroller reaches the end, and when back
 * clears a search. Callers that restart the list set page to 1 and clear endReached before calling
 * it. A page-1 response replaces the list, and later pages append only rows whose "r1" value has
 * not been seen yet. The scroll listener stays attached only while more pages are expected.
 */
package com.jalrenix.fo4book.activity;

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

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.ads.NativeAdLoader;
import com.jalrenix.fo4book.adapter.CommentListAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.helper.fastscroller.FastScroller;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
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

/**
 * 전체선수 모든 자유게시판 글
 */

public class PlayerAllCommentActivity extends BaseActivity {

    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;
    FastScrollRecyclerView recyclerView;
    /**
     * Created as a CommentListAdapter over the items list, so changes to items show up after
     * notifyDataSetChanged.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    MaterialSearchView searchView = null;
    String query = "";
    RadioGroup searchWhereRadio = null;
    /**
     * Rows shown in the list. Response rows are JSONObjects. The same list is handed to each
     * NativeAdLoader together with an index.
     */
    List<Object> items = null;
    /**
     * "r1" values of the rows already in items. A row repeated in a later page is skipped. Cleared
     * together with items when a page-1 response arrives.
     */
    List<String> seenIds = null;

    /**
     * Loads more only after a full page has arrived. It is removed once endReached is set.
     */
    RecyclerView.OnScrollListener scrollListener = null;
    /**
     * Next 1-based page to request. It goes up by one only after a page that added rows.
     */
    int page = 1;
    /**
     * Set on every scroll event, and read when scrolling settles to decide whether to load.
     */
    boolean atBottom = false;
    /**
     * Blocks a second request while one is in flight. Reset in finally and in onFailure.
     */
    boolean loading = false;
    /**
     * One loader for each ad placement. Each is released in onDestroy.
     */
    List<NativeAdLoader> loaders = null;
    /**
     * Set when a page adds no new rows or returns fewer than 100 rows. Any reset path must clear
     * it, or loadComments does nothing.
     */
    boolean endReached = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerallcomment);
        initAds2();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Releases every ad loader made during the session before the activity is torn down.
        if (loaders != null && !loaders.isEmpty()) {
            for (NativeAdLoader loader : loaders) {
                loader.destroyAds();
            }
        }
        super.onDestroy();
    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.main03));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.search_view);

        recyclerView = findViewById(R.id.mRecyclerView);
        searchWhereRadio = findViewById(R.id.searchWhereRadio);

        items = new ArrayList<>();
        seenIds = new ArrayList<>();
        adapter = new CommentListAdapter(this, items);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loaders = new ArrayList<>();

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Accepts 2 to 10 characters. For example, "a" or an 11-character query shows the
                // forum01 toast and keeps the current query and list.
                if (s.length() >= 2 && s.length() <= 10) {
                    recyclerView.scrollToPosition(0);
                    query = s;
                    // The page and endReached reset must come before loadComments. Otherwise it
                    // would fetch the next page of the old query, or return early after the last
                    // page.
                    page = 1;
                    endReached = false;
                    loadComments();
                } else {
                    Toast toast = Toast.makeText(PlayerAllCommentActivity.this, getString(R.string.forum01), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Puts the active query back into the box when search reopens.
                if (!StringUtil.isBlank(query)) {
                    searchView.setQuery(query, false);
                }
                // The radio group is visible only while search is open. Its checked button is read
                // at request time in loadComments.
                searchWhereRadio.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
                searchWhereRadio.setVisibility(View.GONE);
            }
        });


        // scroll listener
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True when the last visible position is the last item. With 100 items, a last
                // visible position of 99 sets it, and 98 clears it.
                final int totalItem = layoutManager.getItemCount();
                final int lastInScreenPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (totalItem > 0 && lastInScreenPosition != RecyclerView.NO_POSITION && (totalItem - 1) <= lastInScreenPosition) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Loads only when scrolling comes to rest at the bottom, not on every scroll
                // event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (atBottom) {
                        loadComments();
                    }
                }
            }
        };


        swipeRefresh = findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the pull spinner at once. The loading dialog shows progress instead.
                swipeRefresh.setRefreshing(false);
                page = 1;
                endReached = false;
                loadComments();
            }
        });
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(android.R.color.black);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.front1);

        recyclerView.getFastScrollDelegate().setFastScrollListener(new FastScroller.FastScrollListener() {
            @Override
            public void onFastScrolled(View handle, FastScroller scroller, int touchDeltaY, int viewScrollDeltaY, float scrollPercent) {
                // Casts the fraction to a whole percent, so only 1.0 and up fires. For example,
                // 0.995 gives 99 and does not load.
                if ((int) (scrollPercent * 100) == 100 && !endReached) {
                    loadComments();
                }
                Log.d("OnFastScrollListener", "onFastScrolled touchDeltaY->" + touchDeltaY + " viewScrollDeltaY->" + viewScrollDeltaY + " scrollPercent->" + scrollPercent);
            }

            @Override
            public void onFastScrollStart(View handle, FastScroller scroller) {
                Log.d("OnFastScrollListener", "onFastScrollStart");
            }

            @Override
            public void onFastScrollEnd(View handle, FastScroller scroller) {
                Log.d("OnFastScrollListener", "onFastScrollEnd");
            }
        });
        // First load: page 1 with an empty query.
        loadComments();
    }

    private void updateTitle() {
        // A non-empty query, for example "abc", puts forum03 formatted with "abc" in the title. An
        // empty query restores main03.
        toolbar.setTitle(!"".equals(query) ? getString(R.string.forum03, query) : getString(R.string.main03));
    }

    public void loadComments() {

        // A call made while loading or after the last page returns at once, with no request and no
        // dialog.
        if (!loading && !endReached) {
            loading = true;
            String option = "";
            // The option is sent only with a non-blank query: radio_cont gives "C" and
            // radio_username gives "U". With no button checked, or no query, it stays empty.
            if (!StringUtil.isBlank(query)) {
                int id = searchWhereRadio.getCheckedRadioButtonId();
                if (id == R.id.radio_cont) {
                    option = "C";
                } else if (id == R.id.radio_username) {
                    option = "U";
                }
            }
            // The page number is encrypted as a string. "100" matches the ja.length() < 100 check
            // that marks the last page.
            final Call<ResponseBody> response = CryptoHelper.createDataClient().create(PlayerApi.class)
                    .getAllPlayerCommentList(CryptoHelper.encryptAes("" + page), "100", query, option);
            // The dialog is dismissed in the finally block on success and in onFailure on failure.
            LoadingDialog.showLoadingDialog(this);

            response.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A missing body or malformed JSON is caught below and shown as a network
                        // error.
                        JSONObject jo = new JSONObject(response.body().string());
                        // When this returns true the list is left unchanged. Only loading and the
                        // dialog are reset.
                        boolean handled = PlayerViewUtil.handleErrorResponse(jo);
                        if (!handled) {
                            JSONArray ja = jo.getJSONArray("r0");

                            // Page 1 replaces the list, so a new search or refresh does not mix
                            // with older rows.
                            if (page == 1) {
                                items.clear();
                                seenIds.clear();
                            }
                            List<Object> postList = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject _jo = ja.getJSONObject(i);
                                String cno = _jo.getString("r1");
                                // Linear lookup over every id seen so far. A repeated "r1" is
                                // dropped from this page.
                                if (!seenIds.contains(cno)) {
                                    seenIds.add(cno);
                                    postList.add(_jo);
                                }
                            }

                            // No new rows ends paging. On page 1 the list is now empty, so it is
                            // redrawn and the title updated.
                            if (postList.size() == 0) {
                                Toast toast = Toast.makeText(PlayerAllCommentActivity.this, getString(R.string.forum02), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                recyclerView.removeOnScrollListener(scrollListener);
                                endReached = true;
                                if (page == 1) {
                                    adapter.notifyDataSetChanged();
                                    updateTitle();
                                }
                            } else {

                                // add native ads
                                if (postList.size() > 10 && (page % 5 == 1)) {
                                    int startIdx = (page - 1) * 100 + 10;
                                    int endIdx = postList.size() < 100 ? (page - 1) * 100 + postList.size() : page * 100;
                                    int adPos = PlayerViewUtil.randomInRange(startIdx, endIdx);
                                    NativeAdLoader loader = new NativeAdLoader(PlayerAllCommentActivity.this, items, adapter, adPos, AppConstants.fbAdId3);
                                    loader.loadAd2();
                                    loaders.add(loader);
                                }

                                items.addAll(postList);
                                // Tests the raw row count, not the count after duplicates are
                                // removed. A short page ends paging, and the comm87 notice shows
                                // for 500 ms beyond page 1.
                                if (ja.length() < 100) {
                                    recyclerView.removeOnScrollListener(scrollListener);
                                    endReached = true;
                                    if (page != 1) {
                                        PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
                                    }
                                } else {
                                    // Removing before adding keeps exactly one registration
                                    // however many pages load.
                                    recyclerView.removeOnScrollListener(scrollListener);
                                    recyclerView.addOnScrollListener(scrollListener);
                                }

                                // The page advances only here. An error response or exception
                                // leaves it as is, so the next trigger asks for the same page
                                // again.
                                page += 1;
                                adapter.notifyDataSetChanged();
                                updateTitle();
                            }
                        }

                    } catch (Exception e) {
                        PlayerViewUtil.showNetworkError();
                        Log.e("PlayerAllCommentActivity", Log.getStackTraceString(e));
                    } finally {
                        // Cleared in finally, so an exception does not block later loads.
                        loading = false;
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Page and endReached are left unchanged, so the next trigger retries the same
                    // page.
                    loading = false;
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes search, then clears an active query and reloads the full list, and
        // only then leaves.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            if (!"".equals(query)) {
                recyclerView.scrollToPosition(0);
                query = "";
                page = 1;
                endReached = false;
                loadComments();
            } else {
                // Leaves with no transition animation.
                finish();
                overridePendingTransition(0, 0);
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum, menu);
        // Hides the second item of menu_forum and links the search view to the search action.
        menu.getItem(1).setVisible(false);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back, so it also closes search or clears the query first.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
