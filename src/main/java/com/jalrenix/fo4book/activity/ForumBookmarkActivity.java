/*
 * Shows the forum posts the user has bookmarked on the device. Content ids are read from the local
 * FORUM_BOOKMARK table and joined with colons, then sent to a remote list endpoint along with the
 * page number, a page size of 50, the search text and the search field. Further pages are appended
 * when the user scrolls to the last row and the list comes to rest. A search, pull-to-refresh,
 * back press or reload resets page to 1, which re-reads the table and replaces the list. The
 * fields page, loading, lastPageReached and seenIds together decide whether a request is sent and
 * how its rows are merged.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.ForumListAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.ForumApi;
import com.jalrenix.fo4book.helper.DatabaseHelper;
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

public class ForumBookmarkActivity extends BaseActivity {

    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    MaterialSearchView searchView = null;

    String searchQuery = "";
    RadioGroup searchWhereGroup = null;

    /**
     * items holds one JSONObject per post and is the same list the adapter renders; seenIds holds
     * the ids already shown, so a post returned again on a later page is not added twice.
     */
    List<Object> items = null;
    List<String> seenIds = null;

    /**
     * The listener is attached only after a full page of 50 arrives and is removed once a short or
     * empty page shows there is nothing more to load.
     */
    RecyclerView.OnScrollListener scrollListener = null;
    /**
     * page is the next page to request; 1 means re-read the bookmark table and replace the list,
     * and it is incremented only after a page adds rows.
     */
    int page = 1;
    boolean isAtBottom = false;
    /**
     * loading blocks a second request while one is still waiting for its response.
     */
    boolean loading = false;

    /**
     * Colon-joined bookmark ids, built when page is 1 and reused unchanged for every later page.
     */
    String bookmarkIds = null;
    boolean lastPageReached = false;

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.main49));
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchView = findViewById(R.id.search_view);
        recyclerView = findViewById(R.id.mRecyclerView);
        searchWhereGroup = findViewById(R.id.searchWhereRadio);

        findViewById(R.id.btn_write).setVisibility(View.GONE);

        items = new ArrayList<>();
        seenIds = new ArrayList<>();
        // The adapter gets the same items list, so in-place changes followed by
        // notifyDataSetChanged show up without handing it a new list.
        adapter = new ForumListAdapter(ForumBookmarkActivity.this, items, null);
        layoutManager = new LinearLayoutManager(ForumBookmarkActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only queries of 2 to 10 characters are searched; for example "a" or an
                // 11-character string just shows a toast and leaves the current list as it is.
                if (query.length() < 2 || query.length() > 10) {
                    Toast toast = Toast.makeText(ForumBookmarkActivity.this, getString(R.string.forum01), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return false;
                }

                // Scrolls to the top because the search result replaces the list from page 1.
                recyclerView.scrollToPosition(0);

                searchQuery = query;
                page = 1;
                lastPageReached = false;
                loadBookmarks();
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
                //검색창 열림
                if (!StringUtil.isBlank(searchQuery)) searchView.setQuery(searchQuery, false);
                searchWhereGroup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
                //검색창 닫힘
                searchWhereGroup.setVisibility(View.GONE);
            }
        });

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading waits until scrolling stops at the bottom, so one fling gives one
                // request; fetchPosts also ignores calls while loading is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isAtBottom) {
                        loadBookmarks();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int total = layoutManager.getItemCount();
                int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                int lastIndex = total - 1;
                // The last row counts as visible when its index is reached; for example, with 50
                // rows lastIndex is 49, and a last visible position of 49 sets isAtBottom. An
                // empty list always gives false.
                if (total > 0 && last != RecyclerView.NO_POSITION && lastIndex <= last) {
                    isAtBottom = true;
                } else {
                    isAtBottom = false;
                }
            }
        };

        //당겨서 새로고침
        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because the loading dialog shown by
                // fetchPosts indicates progress instead.
                swipeRefreshLayout.setRefreshing(false);
                page = 1;
                lastPageReached = false;
                loadBookmarks();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.black);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.front1);

        loadBookmarks();
    }

    private void updateTitle() {
        // While a search is active the title shows the query text; otherwise it shows the plain
        // screen title.
        if (!"".equals(searchQuery)) {
            toolbar.setTitle(getString(R.string.forum03, searchQuery));
        } else {
            toolbar.setTitle(getString(R.string.main49));
        }
    }

    public void reload() {
        page = 1;
        lastPageReached = false;
        loadBookmarks();
    }

    public void loadBookmarks() {
        // Posted to the UI thread so the views and shared paging fields are touched there
        // whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only page 1 re-reads the table, so bookmarks added or removed since the last
                // load are picked up on every reset.
                if (page == 1) {
                    DatabaseHelper databaseHelper = new DatabaseHelper();

                    String queryString = "SELECT * FROM FORUM_BOOKMARK;";
                    Cursor cursor = databaseHelper.openWithAttachments().rawQuery(queryString, null);
                    // moveToFirst runs before the do-while, and the count check prevents reading a
                    // row from an empty cursor.
                    cursor.moveToFirst();

                    ArrayList<String> bookmarks = new ArrayList<>();
                    if (cursor.getCount() > 0) {
                        do {
                            bookmarks.add(cursor.getString(cursor.getColumnIndex("contid")));
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                    databaseHelper.close();

                    // For example, ids "12", "40" and "7" become "12:40:7"; an empty table leaves
                    // an empty string, which fetchPosts treats as having no bookmarks.
                    bookmarkIds = "";
                    int idx = 0;
                    for (String contid : bookmarks) {
                        if (idx > 0) {
                            bookmarkIds += ":";
                        }
                        bookmarkIds += contid;
                        idx++;
                    }

                    fetchPosts(bookmarkIds);
                } else {
                    fetchPosts(bookmarkIds);
                }

            }
        });
    }

    public void fetchPosts(String bookmarkIds) {
        // With no ids the list is cleared, the empty message is shown and paging stops, all
        // without a network call.
        if (StringUtil.isBlank(bookmarkIds)) {
            items.clear();
            seenIds.clear();
            adapter.notifyDataSetChanged();
            Toast toast = Toast.makeText(ForumBookmarkActivity.this, getString(R.string.forum41), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            recyclerView.removeOnScrollListener(scrollListener);
            lastPageReached = true;
            return;
        }

        // These guards come after the blank check, so an empty bookmark table clears the list even
        // while a request is running.
        if (loading) return;
        if (lastPageReached) return;

        loading = true;
        String searchWhere = "";
        // The search field code is sent only when there is a query; if no radio button is checked
        // it stays empty.
        if (!StringUtil.isBlank(searchQuery)) {
            int checkedButtonId = searchWhereGroup.getCheckedRadioButtonId();
            if (checkedButtonId == R.id.radio_title) {
                searchWhere = "T";
            } else if (checkedButtonId == R.id.radio_cont) {
                searchWhere = "C";
            } else if (checkedButtonId == R.id.radio_titlecont) {
                searchWhere = "A";
            } else if (checkedButtonId == R.id.radio_username) {
                searchWhere = "U";
            }
        }

        // The page number is encrypted by CryptoHelper before sending, and the page size "50" must
        // match the 50 used below to detect the last page.
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(ForumApi.class).getForumBookmarkList(CryptoHelper.encryptAes(page + ""), "50", searchQuery, searchWhere, bookmarkIds);
        LoadingDialog.showLoadingDialog(ForumBookmarkActivity.this);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // If the error handler reports an error, this returns early; the finally block
                    // still clears loading and dismisses the dialog.
                    if (PlayerViewUtil.handleErrorResponse(jsonObject)) return;

                    JSONArray items_ = jsonObject.getJSONArray("r0");
                    // Page 1 replaces the list here rather than before the request, so old rows
                    // stay visible until a reply arrives.
                    if (page == 1) {
                        items.clear();
                        seenIds.clear();
                    }

                    List<Object> items0 = new ArrayList<>();

                    for (int i = 0; i < items_.length(); i++) {
                        JSONObject item_ = items_.getJSONObject(i);
                        String itemId_ = item_.getString("r0");

                        // An id already seen, including on an earlier page, is skipped, so only
                        // new posts are collected in items0.
                        if (!seenIds.contains(itemId_)) {
                            seenIds.add(itemId_);
                            items0.add(item_);
                        }
                    }

                    // A reply that adds nothing ends paging; on page 1 the list was just cleared,
                    // so the screen shows empty with the message.
                    if (items0.size() == 0) {
                        Toast toast = Toast.makeText(ForumBookmarkActivity.this, getString(R.string.forum41), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        adapter.notifyDataSetChanged();
                        recyclerView.removeOnScrollListener(scrollListener);
                        lastPageReached = true;
                        return;
                    }

                    items.addAll(items0);

                    // Fewer than 50 rows means this was the last page; the end-of-list toast
                    // appears only when scrolling loaded it, not on the first page.
                    if (items_.length() < 50) {
                        //뒤에 데이터가 없는경우
                        recyclerView.removeOnScrollListener(scrollListener);
                        lastPageReached = true;
                        if (page != 1) {
                            PlayerViewUtil.showToastFor(getString(R.string.comm87), 500);
                        }
                    } else {
                        // The listener is removed before it is added, so it is never registered
                        // twice across pages.
                        recyclerView.removeOnScrollListener(scrollListener);
                        recyclerView.addOnScrollListener(scrollListener);
                    }
                    // page advances only after a page that added rows, so the next scroll requests
                    // the following page.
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
                // Resetting loading lets the next scroll retry; page is unchanged, so the same
                // page is requested again.
                loading = false;
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search box, then clears an active search and reloads, and only
        // then leaves the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (!"".equals(searchQuery)) {
            recyclerView.scrollToPosition(0);
            searchQuery = "";
            page = 1;
            lastPageReached = false;
            loadBookmarks();
        } else {
            finish();
            overridePendingTransition(0, 0);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        initAds2();

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum, menu);
        // Visibility is set by menu position, so this depends on the order of items in menu_forum.
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(true);

        //검색창
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(ForumBookmarkActivity.this, R.style.AppTheme_Dialog);
                // Masking drops the alpha byte to build an HTML color; for example, 0xFFAA3300
                // becomes "#aa3300".
                String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(ForumBookmarkActivity.this, R.color.point1) & 0x00ffffff);
                builder.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(R.string.comm30) + "</font>"));
                builder.setMessage(getString(R.string.forum40));
                builder.setPositiveButton(getString(R.string.comm30), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper databaseHelper = new DatabaseHelper();
                        // Removes every row from the bookmark table.
                        databaseHelper.openWithAttachments().execSQL("DELETE FROM FORUM_BOOKMARK ");
                        databaseHelper.close();
                        Toast toast = Toast.makeText(ForumBookmarkActivity.this, getString(R.string.forum38), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // The toast is cancelled after 1200 ms, earlier than its normal short
                        // duration would end it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1200);
                        // reload re-reads the now empty table, so fetchPosts clears the list and
                        // shows the empty message.
                        reload();
                    }
                });
                builder.setNegativeButton(getString(R.string.comm03), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
