/*
 * Shows a player's comments in a RecyclerView, fetched 50 rows at a time from PlayerApi and
 * extended by scrolling, fast-scrolling or pulling to refresh, with an optional text search
 * narrowed by a radio group. Every fetch goes through loadComments, which shares page, loading,
 * reachedEnd and seenIds with all its triggers; callers set page to 1 and reachedEnd to false
 * before reloading from the top. The write, reply and delete/edit entry points open dialogs whose
 * button handlers live in separate listener classes that read and write this fragment's fields.
 * onActivityCreated must run before any load, since it builds the lists, adapter and listeners.
 * The options menu also saves the player into a local bookmark table.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.PlayerInfoActivity;
import com.jalrenix.fo4book.ads.NativeAdLoader;
import com.jalrenix.fo4book.adapter.PlayerCommentAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.helper.fastscroller.FastScroller;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.AppPreferences;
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

public class PlayerCommentFragment extends Fragment implements View.OnClickListener {

    /**
     * Activity captured in onAttach, used by getHostActivity when getActivity returns null.
     */
    Activity activity = null;
    /**
     * playerId holds the numeric form built in onActivityCreated; searchQuery is the submitted
     * search text, empty when no search is active, and both feed every list request.
     */
    String playerId = "", searchQuery = "";
    RadioGroup searchWhereGroup = null;
    FastScrollRecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Rows shown by the adapter: comment JSONObjects, plus whatever NativeAdLoader adds at the
     * positions picked in loadComments.
     */
    List<Object> comments = null;
    /**
     * Ids taken from each row's "r0" since the last page-1 load, used to drop rows that come back
     * on a later page.
     */
    List<String> seenIds = null;
    RecyclerView.OnScrollListener scrollListener = null;
    /**
     * Next page to request, starting at 1; each applied response increments it.
     */
    int page = 1;
    /**
     * Set by the scroll listener while the last adapter item is on screen, and read when scrolling
     * comes to rest.
     */
    boolean atBottom = false;
    FloatingActionButton writeButton = null;
    SwipeRefreshLayout swipeRefresh;
    /**
     * True while a list request is in flight, so overlapping triggers do nothing until the
     * response or failure clears it.
     */
    boolean loading = false;
    /**
     * Ad loaders kept so onDestroy can release their ads.
     */
    List<NativeAdLoader> loaders = null;
    /**
     * canSubmit is one gate shared by the three submit listeners, so a second tap cannot send
     * while a request is pending; reachedEnd stops paging once a short page arrives.
     */
    boolean canSubmit = true, reachedEnd = false;
    MaterialSearchView.OnQueryTextListener searchListener = null;
    MaterialSearchView.SearchViewListener searchViewListener = null;

    /**
     * getActivity returns null while the fragment is not attached, so the activity saved in
     * onAttach is returned instead.
     */
    final Activity getHostActivity() { return (getActivity() == null) ? activity : getActivity(); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; for any other context the field stays as it was.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks views up here; their listeners and the adapter are wired in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.tab_playercmt_real, container, false);
        this.recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.mRecyclerView);
        this.writeButton = (FloatingActionButton) view.findViewById(R.id.btn_write);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        this.searchWhereGroup = (RadioGroup) view.findViewById(R.id.searchWhereRadio);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playerinfo, menu);
        // Works by index: item 0 is shown and items 2 to 5 are hidden, so the order in
        // menu_playerinfo must match; item 1 keeps its inflated visibility.
        menu.getItem(0).setVisible(true);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        menu.getItem(5).setVisible(false);
        ((PlayerInfoActivity)getHostActivity()).getSearchView().setMenuItem(menu.getItem(0));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drops the first three characters of the activity's player id and parses the rest as an
        // int, so leading zeros vanish: "xyz00123" becomes "123". A non-numeric remainder throws
        // NumberFormatException.
        this.playerId = ( Integer.parseInt(((PlayerInfoActivity)getHostActivity()).getPlayerId().substring(3)) ) + "";
        this.comments = new ArrayList<>();
        this.seenIds = new ArrayList<>();
        // Built over the comments list that loadComments and NativeAdLoader both fill.
        this.adapter = new PlayerCommentAdapter(getHostActivity(), comments);
        this.loaders = new ArrayList<>();
        this.layoutManager = new LinearLayoutManager(getHostActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.searchListener = new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than 2 or longer than 10 characters are refused with a toast:
                // "a" fails and "ab" passes.
                if (query.length() < 2 || query.length() > 10) {
                    Toast toast = Toast.makeText(getHostActivity(), getHostActivity().getString(R.string.forum01), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // A new search starts from the top: page 1, paging reopened, then reload,
                    // whose page-1 response clears the old rows.
                    recyclerView.scrollToPosition(0);
                    searchQuery = query;
                    page = 1;
                    reachedEnd = false;
                    reload();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
        this.searchViewListener = new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Puts the active query back into the box when the search view reopens; the false
                // argument asks not to submit it again.
                if (!StringUtil.isBlank(searchQuery)) {
                    ((PlayerInfoActivity) getHostActivity()).getSearchView().setQuery(searchQuery, false);
                }
                // The radio group that picks where to search is visible only while the search view
                // is open.
                searchWhereGroup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
                searchWhereGroup.setVisibility(View.GONE);
            }
        };
        this.scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // newState 0 is RecyclerView.SCROLL_STATE_IDLE, so the next page loads only once
                // scrolling stops with the last item in view.
                if (newState == 0 && atBottom) {
                    reload();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getItemCount is the adapter's total, not the visible count; atBottom means
                // position count-1 is on screen. With 60 items, a last visible position of 59 sets
                // it.
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if ((visibleItemCount > 0) && (lastVisibleItem != -1) && ((visibleItemCount-1) <= lastVisibleItem)) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }

        };
        // Pull-to-refresh reloads from page 1.
        swipeRefresh.setOnRefreshListener(() -> {
            refresh();
        });
        swipeRefresh.setColorSchemeResources(android.R.color.black);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.front1);
        this.writeButton.setOnClickListener(this);
        // Dragging the fast-scroll handle to the very bottom also loads the next page.
        this.recyclerView.getFastScrollDelegate().setFastScrollListener(new FastScroller.FastScrollListener() {
            @Override
            public void onFastScrolled(View handle, FastScroller fastScroller, int touchDeltaY, int viewScrollDeltaY, float percent) {
                // The cast truncates, so only a full 1.0 gives 100: 0.995 gives 99 and loads
                // nothing.
                int nowPercent = (int)(percent * 100);
                if (nowPercent == 100 && !reachedEnd) {
                    reload();
                }
                Log.d("OnFastScrollListener", "onFastScrolled touchDeltaY->" + touchDeltaY + " viewScrollDeltaY->" + viewScrollDeltaY + " scrollPercent->" + percent);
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
    }

    /**
     * Returns true when no search is active, leaving the caller free to go on. Otherwise it clears
     * the query, reloads the unfiltered list and returns false.
     */
    public boolean clearSearch() {
        if (StringUtil.isBlank(searchQuery)) {
            return true;
        } else {
            searchQuery = "";
            page = 1;
            reachedEnd = false;
            reload();
            return false;
        }
    }

    private void refresh() {
        // Hides the swipe spinner at once; the loading dialog shown by loadComments shows progress
        // instead.
        swipeRefresh.setRefreshing(false);
        this.page = 1;
        this.reachedEnd = false;
        reload();
    }

    public void reload() {
        // Passing 0, 0 asks for a normal fetch: num stays 50 and page is not overwritten after the
        // response.
        loadComments(0,0);
    }

    /**
     * With isUpdate above 0, one request for page 1 fetches 50 * oldPage rows, and page is then
     * set to oldPage + 1 so paging goes on where it was. Example: after three pages page is 4; a
     * caller passing 3 requests 150 rows and page ends at 4 again.
     */
    public void loadComments(int oldPage, int isUpdate) {
        // Returns quietly while a request is pending or after the last page, so a caller wanting a
        // fresh load must clear reachedEnd first.
        if (this.loading || this.reachedEnd) return;
        this.loading = true;

        // Without a player id there is nothing to list, so the host activity is closed.
        if (StringUtil.isBlank(this.playerId)) {
            getHostActivity().finish();
        } else {
            String whereSearch = "", queryString = this.searchQuery;
            if (!StringUtil.isBlank(queryString)) {
                // The search target is "C" or "U" from the checked radio button; it stays empty
                // when neither is checked or no query is set.
                int id = searchWhereGroup.getCheckedRadioButtonId();
                if (id == R.id.radio_cont) whereSearch = "C";
                else if (id == R.id.radio_username) whereSearch = "U";
            }

            // when updating, every page shown so far is fetched again in one request
            int num = 50;
            if (isUpdate > 0) num = 50 * oldPage;

            // The player id goes through CryptoHelper.encryptAes, while page, row count, query and
            // target go as plain strings.
            Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).getPlayerRealCommentList(CryptoHelper.encryptAes(this.playerId), this.page + "", num + "", queryString, whereSearch, AppPreferences.getKakaoUserId());
            LoadingDialog.showLoadingDialog(getHostActivity());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A true return from handleErrorResponse ends the method here, but the
                        // finally block still clears loading and the loading dialog.
                        if (PlayerViewUtil.handleErrorResponse(jsonObject)) return;
                        JSONArray jsonArray = jsonObject.getJSONArray("r0");
                        // A page-1 response replaces the list, so refreshes and new searches drop
                        // the old rows and their seen ids.
                        if (page == 1) {
                            comments.clear();
                            seenIds.clear();
                        }
                        List<Object> tmpList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String id = item.getString("r0");
                            // A row whose "r0" id was already seen is skipped, so a row pushed
                            // onto the next page by new posts does not show twice.
                            if (seenIds.contains(id)) continue;
                            seenIds.add(id);
                            tmpList.add(item);
                        }
                        // On pages 1, 6, 11 and so on, when more than 10 new rows arrived, an ad
                        // is placed at a random position inside this page's block of 50. Example:
                        // page 6 with 30 new rows gives tmpPage 5, tmpNum 20 and a range from 260
                        // to 270.
                        if (tmpList.size() > 10 && page % 5 == 1) {
                            int tmpPage = page - 1;
                            int tmpNum = tmpList.size() < 20 ? tmpList.size() : 20;
                            int pos = PlayerViewUtil.randomInRange(tmpPage * 50 + 10, tmpPage * 50 + tmpNum);
                            NativeAdLoader loader = new NativeAdLoader(getHostActivity(), comments, adapter, pos, AppConstants.fbAdId2);
                            loader.loadAd2();
                            // Kept so onDestroy can call destroyAds on it.
                            loaders.add(loader);
                        }
                        comments.addAll(tmpList);
                        // Fewer than 50 rows in the response marks the end: the scroll listener is
                        // removed and no more pages are requested. A toast appears only when this
                        // was not the first page.
                        if (jsonArray.length() < 50) {
                            recyclerView.removeOnScrollListener(scrollListener);
                            reachedEnd = true;
                            if (page != 1) PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
                        } else {
                            // Removing before adding keeps exactly one copy of the scroll listener
                            // registered, however many pages have loaded.
                            recyclerView.removeOnScrollListener(scrollListener);
                            recyclerView.addOnScrollListener(scrollListener);
                        }
                        // Incremented for normal paging; update mode overwrites it with oldPage +
                        // 1 just below.
                        ++page;
                        adapter.notifyDataSetChanged();
                        updateTitle();
                        if (isUpdate > 0) {
                            page = oldPage+1;
                        }
                    } catch (Exception e) {
                        PlayerViewUtil.showNetworkError();
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally, so an exception or early return still lets the next
                        // load start.
                        loading = false;
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Without this reset, one failed request would block every later load.
                    loading = false;
                    t.printStackTrace();
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Applies a JSON array fetched elsewhere by the same steps loadComments uses on its response:
     * page-1 clear, duplicate filtering by "r0", ad placement with the range capped at 50 rows,
     * end detection and page increment. Its finally block clears loading and the loading dialog.
     */
    public void appendComments(JSONArray jsonArray) {
        try {
            if (page == 1) {
                comments.clear();
                seenIds.clear();
            }
            List<Object> tmpList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String id = item.getString("r0");
                if (seenIds.contains(id)) continue;
                seenIds.add(id);
                tmpList.add(item);
            }
            if (tmpList.size() > 10 && page % 5 == 1) {
                int tmpPage = page - 1;
                int tmpNum = tmpList.size() < 50 ? tmpList.size() : 50;
                int pos = PlayerViewUtil.randomInRange(tmpPage * 50 + 10, tmpPage * 50 + tmpNum);
                NativeAdLoader loader = new NativeAdLoader(getHostActivity(), comments, adapter, pos, AppConstants.fbAdId2);
                loader.loadAd2();
                loaders.add(loader);
            }
            comments.addAll(tmpList);
            if (jsonArray.length() < 50) {
                recyclerView.removeOnScrollListener(scrollListener);
                reachedEnd = true;
                if (this.page != 1) PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
            } else {
                recyclerView.removeOnScrollListener(scrollListener);
                recyclerView.addOnScrollListener(scrollListener);
            }
            ++page;
            adapter.notifyDataSetChanged();
            updateTitle();
        } catch (Exception e) {
            PlayerViewUtil.showNetworkError();
            e.printStackTrace();
        } finally {
            loading = false;
            LoadingDialog.dismissLoadingDialog();
        }
    }

    public MaterialSearchView.OnQueryTextListener getSearchListener() {
        return searchListener;
    }

    public MaterialSearchView.SearchViewListener getSearchViewListener() {
        return searchViewListener;
    }

    /**
     * currPage goes on as the reply listener's index, which ReplyCallback later passes to
     * loadComments as its update flag.
     */
    public void showReplyDialog(String id, int currPage) {
        if (!AppPreferences.isLoggedIn())
        {
            Toast toast = Toast.makeText(getHostActivity(), getString(R.string.comm05), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);

            int color = ContextCompat.getColor(getHostActivity(), R.color.point1);
            color = color & 0x00ffffff;

            builder.setTitle(Html.fromHtml("<font color='" + "#" + Integer.toHexString(color) + "'>" + getString(R.string.pinfo97) + "</font>"));
            LayoutInflater inflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);

            EditText text = layout.findViewById(R.id.player_comment);
            // Caps input at 1000 characters.
            text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
            text.setHint(getString(R.string.pinfo98));

            builder.setView(layout);
            // Null button listeners plus the OnShowListener below let the buttons be rewired after
            // show, so a tap runs validation instead of closing the dialog at once.
            builder.setPositiveButton(getString(R.string.comm02), null);
            builder.setNegativeButton(getString(R.string.comm03), null);

            AlertDialog dialog = builder.create();
            // Not cancelable, so back or an outside tap cannot throw away typed text; only the
            // negative button's listener closes it.
            dialog.setCancelable(false);
            dialog.setOnShowListener(new ShowReplyDialogListener(this, dialog, text, id, currPage));
            dialog.show();
        }
    }

    public void showDeleteDialog(String id, String cmt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);

        int color = ContextCompat.getColor(getHostActivity(), R.color.point1);
        color = color & 0x00ffffff;

        builder.setTitle(Html.fromHtml("<font color='" + "#" + Integer.toHexString(color) + "'>" + getString(R.string.pinfo48) + "</font>"));
        builder.setMessage(getString(R.string.pinfo49));

        // The neutral button leaves the delete prompt and opens the edit dialog with the current
        // text.
        builder.setNeutralButton(getContext().getString(R.string.comm31),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        showEditDialog(id, cmt);
                    }
                });
        builder.setPositiveButton(getString(R.string.comm00),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The comment id is encrypted, while playerId is sent as stored.
                        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).removePlayerRealComment(CryptoHelper.encryptAes(id), playerId, AppPreferences.getKakaoUserId());
                        LoadingDialog.showLoadingDialog(getHostActivity());
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    if (PlayerViewUtil.handleErrorResponse(jsonObject)) return;
                                    String result = jsonObject.getString("r0");
                                    String resultText = "";
                                    // Only "S" reloads the list from page 1; any other result
                                    // shows the comm07 message.
                                    if ("S".equals(result)) {
                                        resultText = getHostActivity().getString(R.string.pinfo50);

                                        page = 1;
                                        reachedEnd = false;
                                        reload();
                                    } else {
                                        resultText = getHostActivity().getString(R.string.comm07);
                                    }
                                    Toast toast = Toast.makeText(getHostActivity(), resultText, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    // Cancels the toast after 1200 ms, shortening its display.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast.cancel();
                                        }
                                    }, 1200);
                                } catch (Exception e) {
                                    PlayerViewUtil.showNetworkError();
                                    e.printStackTrace();
                                } finally {
                                    LoadingDialog.dismissLoadingDialog();
                                }
                            }
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                PlayerViewUtil.showNetworkError();
                                t.printStackTrace();
                                LoadingDialog.dismissLoadingDialog();
                            }
                        });
                    }
                });

        builder.setNegativeButton(getString(R.string.comm01),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }
    /**
     * Shows a title built from the query while a search is active, and an empty title otherwise;
     * skipped when no activity is available.
     */
    public void updateTitle() {
        if (getHostActivity() != null) {
            String title = "";
            if (!"".equals(searchQuery)) {
                ((PlayerInfoActivity)getHostActivity()).updateTitle(getString(R.string.forum03, searchQuery));
            } else {
                ((PlayerInfoActivity)getHostActivity()).updateTitle(title);
            }
        }
    }

    private void showEditDialog(String id, String cmt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);

        int color = ContextCompat.getColor(getHostActivity(), R.color.point1);
        color = color & 0x00ffffff;

        builder.setTitle(Html.fromHtml("<font color='" + "#" + Integer.toHexString(color) + "'>[" + ((PlayerInfoActivity)getHostActivity()).getPlayer().getPlayerName() + "] " + getString(R.string.comment_edit) + "</font>"));
        LayoutInflater inflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);

        EditText text = layout.findViewById(R.id.player_comment);
        text.setHint(getString(R.string.pinfo98));
        text.setText(cmt);
        // Puts the cursor after the existing text so typing continues at the end.
        text.setSelection(cmt.length());

        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.comm02), null);
        builder.setNegativeButton(getString(R.string.comm03), null);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // ShowCommentDialogListener wires PositiveClickListener, which sends an update for this
        // id, and CancelClickListener once the buttons exist.
        dialog.setOnShowListener(new ShowCommentDialogListener(this, dialog, text, id));
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The check keeps this handler to the write button.
        if (view == this.writeButton) {
            if (!AppPreferences.isLoggedIn())
            {
                Toast toast = Toast.makeText(getHostActivity(), getString(R.string.comm05), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);

                int color = ContextCompat.getColor(getHostActivity(), R.color.point1);
                color = color & 0x00ffffff;

                builder.setTitle(Html.fromHtml("<font color='" + "#" + Integer.toHexString(color) + "'>[" + ((PlayerInfoActivity)getHostActivity()).getPlayer().getPlayerName() + "] " + getString(R.string.pinfo45) + "</font>"));
                LayoutInflater inflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);
                EditText text = layout.findViewById(R.id.player_comment);
                text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
                builder.setView(layout);
                builder.setPositiveButton(getString(R.string.comm02), null);
                builder.setNegativeButton(getString(R.string.comm03), null);

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                // ShowWriteDialogListener wires SubmitWriteListener and WriteCancelListener once
                // the buttons exist.
                dialog.setOnShowListener(new ShowWriteDialogListener(this, dialog, text));
                dialog.show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.btn_bookmark:
                PlayerInfo player = ((PlayerInfoActivity)getHostActivity()).getPlayer();
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), R.style.AppTheme_Dialog);

                int color = ContextCompat.getColor(getHostActivity(), R.color.point1);
                color = color & 0x00ffffff;

                builder.setTitle(Html.fromHtml("<font color='" + "#" + Integer.toHexString(color) + "'>" + getString(R.string.pinfo01) + "</font>"));
                builder.setMessage(getString(R.string.pinfo40, player.getPlayerName()));

                builder.setPositiveButton(getString(R.string.comm00),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String spid = player.getSpid();
                                String season = player.getSeason();
                                DatabaseHelper dh = new DatabaseHelper();
                                // Counts the bookmark rows for this spid to choose between insert
                                // and update.
                                Cursor cursor = dh.openWithAttachments().rawQuery("SELECT COUNT(1) CNT FROM BOOKMARK WHERE SPID = ?;", new String[] {spid});

                                cursor.moveToFirst();
                                int count = cursor.getInt(cursor.getColumnIndex("CNT"));
                                cursor.close();

                                String foot = "";

                                // Foot code 1 or 2 puts the highlighted 5 beside one label and the
                                // weak-foot rating beside the other; any other code leaves foot
                                // empty.
                                if (player.getFoot() == 1) {
                                    foot += "&nbsp;&nbsp;" + "왼발" + " " + player.getWeakFootRating() + " 오른발" + " <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>" + "5" + "</font>";
                                } else if (player.getFoot() == 2) {
                                    foot += "&nbsp;&nbsp;" + "왼발" + " <font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>" + "5" + "</font> " + "오른발" + " " + player.getWeakFootRating();
                                }

                                String txt;
                                // Inserts on the first save and otherwise rewrites every column of
                                // the rows matching this spid.
                                if (count == 0) {
                                    dh.openWithAttachments().execSQL("INSERT INTO BOOKMARK (SPID, SEASON, POS, OVR, HEIGHT, WEIGHT, BODY, FOOT, PHOTO, PLAYERNAME, TEAMNAME, SALARY, FAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                            new String[]{
                                                    spid, season, player.getPosition(), player.getOverall() + "", player.getHeight() + "", player.getWeight() + "", PlayerViewUtil.getBodyTypeName(player.getBodyCode()), foot, player.getPhoto(), player.getPlayerName(), player.getTeamName(), player.getSalary() + "", PlayerViewUtil.getPlayerTypeName(player.getPlayerType())
                                            });
                                    txt = getString(R.string.pinfo41);
                                } else {
                                    dh.openWithAttachments().execSQL("UPDATE BOOKMARK SET SEASON = ?, POS = ?, OVR = ?, HEIGHT = ?, WEIGHT = ?, BODY = ?, FOOT = ?, PHOTO = ?, PLAYERNAME = ?, TEAMNAME = ?, SALARY = ?, FAME = ? WHERE SPID = ?;",
                                            new String[]{
                                                    season, player.getPosition(), player.getOverall() + "", player.getHeight() + "", player.getWeight() + "", PlayerViewUtil.getBodyTypeName(player.getBodyCode()), foot, player.getPhoto(), player.getPlayerName(), player.getTeamName(), player.getSalary() + "", PlayerViewUtil.getPlayerTypeName(player.getPlayerType()), spid
                                            });
                                    txt = getString(R.string.pinfo42);
                                }
                                // Closes the helper once both queries are done; the count cursor
                                // was already closed above.
                                dh.close();

                                Toast toast = Toast.makeText(getHostActivity(), txt, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 1200);
                            }
                        });

                builder.setNegativeButton(getString(R.string.comm01),
                        (dialog, which) -> dialog.cancel());

                builder.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu so onCreateOptionsMenu runs again and this fragment's item
        // visibility holds whenever it resumes.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        // Every loader created for an ad releases that ad here before the fragment goes.
        if (this.loaders != null && !this.loaders.isEmpty()) {
            for (NativeAdLoader loader : this.loaders) {
                loader.destroyAds();
            }
        }
        super.onDestroy();
    }
}
