/*
 * Shows a paged, searchable list of comments for the player held by PlayerInfoActivity, and lets
 * the user add, edit, remove and reply to comments and save the player into a local BOOKMARK
 * table. Pages of up to 50 entries come from PlayerApi through loadPage. Its callback drops
 * entries whose r0 id was already seen, appends the rest to the shared items list that the adapter
 * renders, and on some pages starts a native ad loader. Scrolling, fast scrolling, swipe refresh,
 * search and successful edits all lead to loadFirstPage, and the page, loading and reachedEnd
 * fields decide whether a request is actually sent. The write, edit and reply dialogs share the
 * canSubmit flag, so a submit handler does nothing while another submission is still waiting for
 * its response.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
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
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * Registered as the click listener only for the write button. onClick checks the view against
 * writeButton and ignores any other view.
 */
public class PlayerCommentFragment2 extends Fragment implements View.OnClickListener{

    /**
     * Activity captured in onAttach. getSafeActivity falls back to it while getActivity returns
     * null, so callbacks that arrive after detach still get a context.
     */
    Activity activity = null;

    /**
     * Filled from the host activity in onActivityCreated. If it is blank, loadPage finishes the
     * activity instead of sending a request.
     */
    String playerId = "";
    /**
     * An empty string means no filter. It is set only by a submitted query of 2 to 10 characters,
     * and cleared by clearSearch and by a successful write, edit or reply.
     */
    String searchQuery = "";

    FastScrollRecyclerView recyclerView;
    RadioGroup searchWhereRadio = null;
    FloatingActionButton writeButton = null;

    RecyclerView.Adapter adapter;
    SwipeRefreshLayout refreshLayout;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Created in onActivityCreated. It is attached to the RecyclerView only after a full page of
     * 50 arrives, and removed once a short page marks the end of the list.
     */
    RecyclerView.OnScrollListener scrollListener;

    /**
     * The same list instance is given to PlayerCommentAdapter and to every NativeAdLoader. Code
     * that changes it must call notifyDataSetChanged on the adapter. It holds the JSONObjects
     * parsed from each page.
     */
    List<Object> items = null;
    /**
     * Ids (the r0 field) of every comment already added since the last page-1 load. The load
     * callback uses it to skip duplicates when pages overlap. Because it is a List, each contains
     * check scans the whole list.
     */
    List<String> seenIds = null;

    /**
     * Number of the next page to request. It starts at 1, is reset to 1 before any full reload,
     * and is incremented after each page is processed. A page-1 response is what clears the items
     * list.
     */
    int page = 1;
    /**
     * Set by the scroll listener when the last item is visible. It is read when scrolling goes
     * idle to decide whether to fetch the next page.
     */
    boolean atBottom = false;
    /**
     * True from the moment loadPage sends a request until that request's callback finishes. While
     * it is true, further loadPage calls are ignored, so only one page request is in flight.
     */
    boolean loading = false;
    /**
     * Set when a response holds fewer than 50 entries. While it is true, loadPage and fast
     * scrolling request nothing. Code that starts a reload must reset it together with page.
     */
    boolean reachedEnd = false;
    /**
     * Shared by the write, edit and reply dialogs. A submit handler clears it on entry and sets it
     * back on every exit path, or in the network callback when a request was sent, so a second tap
     * cannot send a duplicate request.
     */
    boolean canSubmit = true;

    /**
     * Every ad loader created by a page load, kept so that onDestroy can call destroyAds on each
     * one.
     */
    List<NativeAdLoader> adBanners = null;

    /**
     * Built in onActivityCreated and exposed through getters. Until that method runs, both are
     * null.
     */
    MaterialSearchView.OnQueryTextListener searchQueryListener = null;
    MaterialSearchView.SearchViewListener searchViewListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach can receive a Context that is not an Activity. The fallback field is set only
        // when it is one.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Positions refer to the order of items in menu_playerinfo. Item 0 is shown and hooked to
        // the search view. Items 2 to 5 are hidden. Item 1 keeps whatever visibility the menu
        // resource gives it. Reordering the menu resource changes which actions appear here.
        inflater.inflate(R.menu.menu_playerinfo, menu);
        menu.getItem(0).setVisible(true);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        menu.getItem(5).setVisible(false);

        ((PlayerInfoActivity)getSafeActivity()).getSearchView().setMenuItem(menu.getItem(0));

        // The host's search view is bound to item 0 on the line above, so the search view opens
        // from that menu item.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns getActivity while the fragment is attached, otherwise the activity remembered in
     * onAttach. It returns null only if onAttach never received an Activity.
     */
    final Activity getSafeActivity(){
        if (this.getActivity() == null){
            return this.activity;
        } else {
            return this.getActivity();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host is PlayerInfoActivity. The same assumption is made wherever
        // the player, the search view or the title is reached.
        this.playerId = ((PlayerInfoActivity)getSafeActivity()).getPlayerId();

        // Fresh lists on each call reset the list and the duplicate filter. The adapter is created
        // with this exact items instance, so later loads mutate what it renders.
        this.items = new ArrayList<>();
        this.seenIds = new ArrayList<>();
        this.adapter = new PlayerCommentAdapter(getSafeActivity(), this.items);
        this.adBanners = new ArrayList<>();

        this.layoutManager = new LinearLayoutManager(getSafeActivity());
        // recyclerView and refreshLayout were assigned in onCreateView, which the fragment
        // lifecycle runs before onActivityCreated.
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);

        this.searchQueryListener = new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Only queries of 2 to 10 characters start a search. For example, "ab" is
                // accepted, while a 1-character or 11-character query shows the forum01 toast and
                // leaves the current list and query untouched.
                if (query.length() >= 2 && query.length() <= 10){
                    // The list is scrolled to the top before the reload, because the page-1
                    // response replaces every item.
                    recyclerView.scrollToPosition(0);
                    searchQuery = query;
                    page = 1;
                    reachedEnd = false;
                    loadFirstPage();
                } else {
                    Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.forum01), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                // Returning false leaves the submit to the search view's own handling after this
                // listener.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };

        this.searchViewListener = new MaterialSearchView.SearchViewListener() {
            //검색창이 열릴 때 현재 검색어를 다시 채움
            @Override
            public void onSearchViewShown() {
                // Refills the search box with the active query when the search view opens again,
                // so the user sees the filter that is currently applied.
                if (!StringUtil.isBlank(searchQuery)){
                    ((PlayerInfoActivity)getSafeActivity()).getSearchView().setQuery(searchQuery, false);
                }

                // The radio group that selects where to search is visible only while the search
                // view is open. loadPage reads its checked button.
                searchWhereRadio.setVisibility(View.VISIBLE);
            }

            //검색창 닫힐때
            @Override
            public void onSearchViewClosed() {
                searchWhereRadio.setVisibility(View.GONE);
            }
        };

        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // atBottom becomes true only when the list is non-empty and the last visible
                // position is the final index. For example, with 50 items, a last visible position
                // of 49 sets it, while 48, or -1 when nothing is laid out, clears it.
                int totalItems = layoutManager.getItemCount();
                int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (totalItems > 0 && lastPosition != -1 && totalItems - 1 <= lastPosition){
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The next page is fetched only when scrolling stops at the bottom, not on every
                // scroll event. loadPage's own guards stop repeats while a request runs or after
                // the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && atBottom){
                    loadFirstPage();
                }
            }
        };

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads from page 1 with the current search query kept.
                refresh();
            }
        });
        // The spinner drawn by the swipe layout uses black for the arrow and the front1 colour for
        // its background.
        this.refreshLayout.setColorSchemeResources(android.R.color.black);
        this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.front1);
        // The write button is routed to this fragment's onClick, which opens the comment writer.
        this.writeButton.setOnClickListener(this);

        // Dragging the fast-scroll handle to the very end also loads the next page, because that
        // can skip the idle-at-bottom state the scroll listener watches for.
        this.recyclerView.getFastScrollDelegate().setOnFastScrollListener(new FastScroller.FastScrollListener() {
            @Override
            public void onFastScrolled(final View v, final FastScroller fastScroller, final int touchDeltaY, final int viewScrollDeltaY, final float scrollPercent) {
                //페이지 끝에 도달한 경우(100%)
                if ((int)(scrollPercent * 100) == 100 && !reachedEnd){
                    // The percentage is truncated to an int, so only a scrollPercent of at least
                    // 1.0 reaches 100. For example, 0.995 becomes 99 and does not trigger a load.
                    loadFirstPage();
                }
                // Debug logging of each fast-scroll step with its touch and view deltas.
                Log.d("OnFastScrollListener", "onFastScrolled touchDeltaY->" + touchDeltaY + " viewScrollDeltaY->" + viewScrollDeltaY
                        + " scrollPercent->" + scrollPercent);
            }

            @Override
            public void onFastScrollStart(final View v, final FastScroller fastScroller) {
                Log.d("OnFastScrollListener", "onFastScrollStart");
            }

            @Override
            public void onFastScrollEnd(final View v, final FastScroller fastScroller) {
                Log.d("OnFastScrollListener", "onFastScrollEnd");
            }
        });
    }

    /**
     * Triggered by the swipe gesture. The refresh indicator is hidden at once because loadPage
     * shows its own loading dialog.
     */
    private void refresh(){
        this.refreshLayout.setRefreshing(false);
        this.page = 1;
        this.reachedEnd = false;
        loadFirstPage();
    }

    /**
     * Returns true when no search is active, meaning there was nothing to clear. Otherwise it
     * drops the query, reloads from page 1 and returns false.
     */
    public boolean clearSearch(){
        if (StringUtil.isBlank(this.searchQuery)){
            return true;
        } else {
            this.searchQuery = "";
            this.page = 1;
            this.reachedEnd = false;
            loadFirstPage();

            return false;
        }
    }

    /**
     * Loads whatever page the page field points to, not necessarily page 1. Callers that want a
     * reload from the top set page to 1 and reachedEnd to false first.
     */
    public void loadFirstPage(){
        loadPage(0, 0);
    }

    /**
     * index and upperBound are used only when upperBound is positive. In that case one request
     * fetches index*50 entries, and afterwards page is set to index+1, so scrolling continues
     * after the restored span. With upperBound 0, a normal 50-entry page is requested.
     */
    public void loadPage(int index, int upperBound){
        // Does nothing while a request is running or after a short page marked the end. A call
        // made in either state is dropped, not queued.
        if (!loading && !reachedEnd){
            loading = true;
            // Without a player id there is nothing to show, so the host activity is closed.
            if (StringUtil.isBlank(this.playerId)){
                getSafeActivity().finish();

                return;
            }

            // searchWhere stays empty when there is no query or when neither radio button is
            // checked. radio_cont maps to "C" and radio_username maps to "U".
            String searchWhere = "";
            if (!StringUtil.isBlank(this.searchQuery)){
                switch(this.searchWhereRadio.getCheckedRadioButtonId()){
                    case R.id.radio_cont:
                        searchWhere = "C";
                        break;
                    case R.id.radio_username:
                        searchWhere = "U";
                        break;
                }
            }

            // For example, loadPage(3, 1) asks for 150 entries in one call, while loadFirstPage
            // asks for 50.
            final int itemCnt = upperBound > 0 ? index * 50 : 50;
            // The player id is sent encrypted. The page number and count are sent as strings, with
            // the raw search query, the search target code and the stored user id from
            // AppPreferences.
            Call<ResponseBody> request = CryptoHelper.createDataClient().create(PlayerApi.class).getPlayerCommentList(CryptoHelper.encryptAes(this.playerId), "" + this.page, "" + itemCnt, this.searchQuery, searchWhere, AppPreferences.getKakaoUserId());
            // The loading dialog is dismissed in both callbacks, including the finally block after
            // an error response.
            LoadingDialog.showLoadingDialog(getSafeActivity());
            request.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response){
                    try {
                        // The body is read as a string and parsed as JSON. A null body, unreadable
                        // JSON or a missing field throws, and the catch below reports it as a
                        // network error.
                        JSONObject respObj = new JSONObject(response.body().string());

                        // When handleErrorResponse returns true, processing stops here, but the
                        // finally block still clears loading and dismisses the dialog.
                        if (PlayerViewUtil.handleErrorResponse(respObj)) return;

                        // r0 holds the array of comment objects for this page. Each object's own
                        // r0 field is its id.
                        JSONArray playerComments = respObj.getJSONArray("r0");

                        // The page field is read when the response arrives. A page-1 response
                        // replaces the list and resets the duplicate filter before anything is
                        // appended.
                        if (page == 1){
                            items.clear();
                            seenIds.clear();
                        }

                        // New entries are gathered first so that the ad position can be chosen
                        // from this page's size before they are appended.
                        List<Object> bulkAdItems = new ArrayList<>();
                        for (int i = 0;i < playerComments.length();i++){
                            JSONObject o = playerComments.getJSONObject(i);
                            String currentId = o.getString("r0");

                            // Entries whose id was already added since the last page-1 load are
                            // skipped.
                            if (!seenIds.contains(currentId)){
                                seenIds.add(currentId);
                                bulkAdItems.add(o);
                            }
                        }

                        // 5페이지마다 이번 묶음 안의 임의 위치에 광고를 넣음
                        if (bulkAdItems.size() > 10 && page % 5 == 1){
                            // The condition above holds on pages 1, 6, 11 and so on, and only when
                            // more than 10 new entries arrived. offset is the number of earlier
                            // pages. For example, on page 6 with 15 new entries, offset is 5,
                            // itemLimit is 15, and the ad position is drawn from
                            // randomInRange(260, 265).
                            final int offset = page - 1;
                            final int itemLimit = bulkAdItems.size() < 20 ? bulkAdItems.size() : 20;
                            final int adPosition = PlayerViewUtil.randomInRange((offset * 50) + 10, (offset * 50) + itemLimit);
                            // The loader is given the shared items list, the adapter and the
                            // chosen position, and then starts loading its ad.
                            final NativeAdLoader adBanner = new NativeAdLoader(getSafeActivity(), items, adapter, adPosition, AppConstants.fbAdId2);
                            adBanner.loadAd2();

                            // Kept so that onDestroy can destroy the ad.
                            adBanners.add(adBanner);
                        }

                        // Entries are appended after the ad loader is created. The loader receives
                        // the list itself, not a copy of its current contents.
                        items.addAll(bulkAdItems);
                        // Fewer than 50 raw entries means there is no further page. The scroll
                        // listener is removed and reachedEnd stops further loads. The end toast
                        // appears only when this is not the first page, showing comm87 for 500 ms.
                        if (playerComments.length() < 50){
                            recyclerView.removeOnScrollListener(scrollListener);
                            reachedEnd = true;
                            if (page != 1){
                                PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
                            }
                        } else {
                            // Removing before adding keeps a single registration of the listener,
                            // even though this branch runs after every full page.
                            recyclerView.removeOnScrollListener(scrollListener);
                            recyclerView.addOnScrollListener(scrollListener);
                        }

                        // Advances to the next page number. This line is not reached when an error
                        // response or an exception stops processing.
                        page++;

                        // A full redraw is requested, because on page 1 the list was cleared as
                        // well as appended to.
                        adapter.notifyDataSetChanged();
                        updateTitle();

                        // For example, after a restore with index 3, page becomes 4 instead of 2,
                        // since 150 entries were loaded in one call.
                        if (upperBound > 0){
                            page = index + 1;
                        }
                    } catch (Exception e){
                        PlayerViewUtil.showNetworkError();
                        e.printStackTrace();
                    } finally {
                        // Clearing loading in finally means an error response or a thrown
                        // exception still lets the next loadPage call through.
                        loading = false;

                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t){
                    // A failed request leaves page and reachedEnd unchanged, so the next trigger
                    // retries the same page.
                    loading = false;
                    t.printStackTrace();
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Applies an already fetched array of comments with the same bookkeeping as the loadPage
     * callback: page-1 reset, dropping duplicates, an ad on pages 1, 6, 11 and so on, end
     * detection and the page increment. It also clears loading and dismisses the loading dialog
     * when it finishes.
     */
    public void applyPageResult(JSONArray playerComments){
        try {
            if (page == 1){
                items.clear();
                seenIds.clear();
            }

            List<Object> bulkAdItems = new ArrayList<>();
            for (int i = 0;i < playerComments.length();i++){
                JSONObject o = playerComments.getJSONObject(i);
                String currentId = o.getString("r0");

                if (!seenIds.contains(currentId)){
                    seenIds.add(currentId);
                    bulkAdItems.add(o);
                }
            }

            // 5페이지마다 이번 묶음 안의 임의 위치에 광고를 넣음
            if (bulkAdItems.size() > 10 && page % 5 == 1){
                final int offset = page - 1;
                // Here the span for the ad position is capped at 50 entries. For example, on page
                // 1 with 40 new entries, the position is drawn from randomInRange(10, 40).
                final int itemLimit = bulkAdItems.size() < 50 ? bulkAdItems.size() : 50;
                final int adPosition = PlayerViewUtil.randomInRange((offset * 50) + 10, (offset * 50) + itemLimit);
                final NativeAdLoader adBanner = new NativeAdLoader(getSafeActivity(), items, adapter, adPosition, AppConstants.fbAdId2);
                adBanner.loadAd2();

                adBanners.add(adBanner);
            }

            items.addAll(bulkAdItems);
            if (playerComments.length() < 50){
                recyclerView.removeOnScrollListener(scrollListener);
                reachedEnd = true;
                if (page != 1){
                    PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
                }
            } else {
                recyclerView.removeOnScrollListener(scrollListener);
                recyclerView.addOnScrollListener(scrollListener);
            }

            page++;

            adapter.notifyDataSetChanged();
            updateTitle();
        } catch (Exception e){
            PlayerViewUtil.showNetworkError();
            e.printStackTrace();
        } finally {
            loading = false;

            LoadingDialog.dismissLoadingDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. The fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.tab_playercmt, container, false);

        this.recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.mRecyclerView);
        this.writeButton = (FloatingActionButton) view.findViewById(R.id.btn_write);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        this.searchWhereRadio = (RadioGroup) view.findViewById(R.id.searchWhereRadio);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;

        // Only btn_bookmark is handled here. Every other item goes to the superclass, and its
        // result is returned.
        switch (item.getItemId()){
            case R.id.btn_bookmark:
                final PlayerInfo player = ((PlayerInfoActivity)getSafeActivity()).getPlayer();

                AlertDialog.Builder setFocusPlayerDialog = new AlertDialog.Builder(getSafeActivity(), R.style.AppTheme_Dialog);
                @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
                // Masking with 0xffffff drops the alpha byte so the colour fits an HTML font tag.
                // For example, 0xFFE53935 gives "#e53935".
                String hex = "#" + Integer.toHexString(color & 0xffffff);
                setFocusPlayerDialog.setTitle(Html.fromHtml("<font color='" + hex +"'>" + getString(R.string.pinfo01) + "</font>"));
                // The pinfo40 message is formatted with the player's name.
                setFocusPlayerDialog.setMessage(getString(R.string.pinfo40, player.getPlayerName()));

                // Confirming runs saveBookmark with the player captured when the dialog was built.
                setFocusPlayerDialog.setPositiveButton(getString(R.string.comm00),
                        (dialogInterface, i) -> saveBookmark(player, dialogInterface, i)
                );

                setFocusPlayerDialog.setNegativeButton(getString(R.string.comm01),
                        (dialogInterface, i) -> dialogInterface.cancel()
                );

                setFocusPlayerDialog.show();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void saveBookmark(PlayerInfo player, DialogInterface dialogInterface, int i){
        // SPID identifies the row in the BOOKMARK table. SEASON is stored alongside it.
        String SPID = player.getSpid(), SEASON = player.getSeason();

        DatabaseHelper mDbHelper = new DatabaseHelper();

        // COUNT always returns exactly one row, so moveToFirst followed by getInt below is valid
        // even when no bookmark exists.
        String exitSql = "SELECT COUNT(1) CNT FROM BOOKMARK WHERE SPID = ?;";
        Cursor exitRs = mDbHelper.openWithAttachments().rawQuery(exitSql, new String[]{SPID});
        exitRs.moveToFirst();

        String trainingBonuses = "";
        // exitCnt is 0 when the player has no bookmark yet, and non-zero when a row with this SPID
        // already exists.
        int exitCnt = exitRs.getInt(exitRs.getColumnIndex("CNT"));

        exitRs.close();

        // Builds the HTML stored in the FOOT column, with "왼발" and "오른발" as the left and right
        // labels. If the preferred foot is 1, the left foot shows the weak-foot level and the
        // right foot shows a highlighted 5. If it is 2, the sides are swapped. Any other value
        // leaves the string empty.
        if (player.getPreferredFoot() == 1){
            trainingBonuses = trainingBonuses + "" + "&nbsp;&nbsp;" + "왼발 " + player.getWeakFootLevel() + " 오른발 " +
                    "<font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>" + "5" + "</font>";
        } else if (player.getPreferredFoot() == 2){
            trainingBonuses = trainingBonuses + "" + "&nbsp;&nbsp;" + "왼발 " +
                    "<font color='" + PlayerViewUtil.getHexColor(R.color.point1) + "'>" + "5" + "</font>" + " 오른발 " + player.getWeakFootLevel();
        }

        if (exitCnt == 0){
            //새로 기록함
            String insertSql = "INSERT INTO BOOKMARK (SPID, SEASON, POS, OVR, HEIGHT, WEIGHT, BODY, FOOT, PHOTO, PLAYERNAME, TEAMNAME, SALARY, FAME) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"; // 쿼리 정의
            // Numeric values are turned into strings with + "". The body type and fame values are
            // converted to display names by PlayerViewUtil before they are stored.
            mDbHelper.openWithAttachments().execSQL(insertSql, new String[]{SPID, SEASON, player.getPosition(), player.getOvr() + "", player.getHeight() + "", player.getWeight() + "",
                    PlayerViewUtil.getBodyTypeName(player.getBody()), trainingBonuses, player.getPhoto(), player.getPlayerName(), player.getTeamName(),
                    player.getSalary() + "", PlayerViewUtil.getPlayerTypeName(player.getFame())}); // 쿼리 실행
        } else {
            //이미 기록되어 있으므로 업데이트함
            String updateSql = "UPDATE BOOKMARK SET SEASON = ?, POS = ?, OVR = ?, HEIGHT = ?, WEIGHT = ?, BODY = ?, FOOT = ?, PHOTO = ?, PLAYERNAME = ?, TEAMNAME = ?, SALARY = ?, FAME = ? WHERE SPID = ?;";
            // The update writes the same columns as the insert, with SPID moved to the WHERE
            // parameter at the end.
            mDbHelper.openWithAttachments().execSQL(updateSql, new String[]{SEASON, player.getPosition(), player.getOvr() + "", player.getHeight() + "", player.getWeight() + "",
                    PlayerViewUtil.getBodyTypeName(player.getBody()), trainingBonuses, player.getPhoto(), player.getPlayerName(), player.getTeamName(),
                    player.getSalary() + "", PlayerViewUtil.getPlayerTypeName(player.getFame()), SPID});
        }

        // The toast tells apart a new save (pinfo41) from an update of an existing bookmark
        // (pinfo42).
        @StringRes int resId = exitCnt == 0 ? R.string.pinfo41 : R.string.pinfo42;
        String input = getString(resId);
        // The string is read before the database helper is closed. Closing happens before the
        // toast is shown.
        mDbHelper.close();

        final Toast toast = Toast.makeText(getSafeActivity(), input, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The toast is cancelled after 1200 ms, shorter than LENGTH_SHORT would keep it visible.
        new android.os.Handler().postDelayed(() -> toast.cancel(), 1200);
    }

    @Override
    public void onClick(View view){
        if (view == this.writeButton){
            // Only logged-in users can open the writer. Others see the comm05 toast.
            if (!AppPreferences.isLoggedIn()){
                Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm05), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                AlertDialog.Builder playerCommentWriter = new AlertDialog.Builder(getSafeActivity(), R.style.AppTheme_Dialog);
                @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
                String hex = "#" + Integer.toHexString(color & 0xffffff);
                playerCommentWriter.setTitle(Html.fromHtml("<font color='" + hex + "'>" + "[" + ((PlayerInfoActivity)getSafeActivity()).getPlayer().getPlayerName() + "] " + getString(R.string.pinfo45) + "</font>"));

                LayoutInflater inflater = (LayoutInflater) getSafeActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent because the dialog takes it as its content view.
                final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);
                final EditText text = layout.findViewById(R.id.player_comment);

                // Input is capped at 1000 characters as the user types.
                text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});

                playerCommentWriter.setView(layout);
                // Null listeners still create the buttons. Their real handlers are set in onShow,
                // because getButton returns the buttons only after the dialog is shown.
                playerCommentWriter.setPositiveButton(getString(R.string.comm02), null);
                playerCommentWriter.setNegativeButton(getString(R.string.comm03), null);

                final AlertDialog writeDialog = playerCommentWriter.create();
                // 입력 검증 후에만 닫히도록 버튼 리스너를 직접 지정함
                writeDialog.setCancelable(false);
                // The handlers are installed when the dialog shows, replacing the default button
                // behaviour that would close the dialog before the input is checked.
                writeDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                    @Override
                    public void onShow(final DialogInterface dialogInterface){
                        Button submitButton = writeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button cancelButton = writeDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        submitButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view){
                                // A tap while canSubmit is false is ignored. Each branch below
                                // either ends at the canSubmit = true after the checks, or returns
                                // after sending a request so that the callback resets it.
                                if (canSubmit){
                                    canSubmit = false;

                                    // Whitespace-only text counts as empty and gives the pinfo52
                                    // toast. Trimmed text of exactly one character falls to the
                                    // main11 toast. Two or more characters continue.
                                    if ("".equals(text.getText().toString().trim())){
                                        Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.pinfo52), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else if (text.getText().toString().trim().length() >= 2){
                                        // When checkBannedWords returns false, nothing is sent and
                                        // the dialog stays open.
                                        if (!PlayerViewUtil.checkBannedWords(text.getText().toString(), false, getSafeActivity())){
                                            //비속어 발견
                                        } else {
                                            // Fewer than 12 elapsed seconds blocks the post, and
                                            // the toast shows the remaining wait. For example, 7
                                            // elapsed seconds gives 5.
                                            long currentSec = PlayerViewUtil.getElapsedSecondsSinceLaunch();
                                            if (currentSec < 12){
                                                // The cooldown toast is cancelled after 1200 ms by
                                                // the handler posted below.
                                                Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm18, 12 - currentSec), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new android.os.Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        toast.cancel();
                                                    }
                                                }, 1200);
                                            } else {
                                                // The user id is encrypted, while the player id and
                                                // the trimmed comment text are sent as they are,
                                                // with the device's Android id.
                                                PlayerApi api = CryptoHelper.createDataClient().create(PlayerApi.class);
                                                String userId = CryptoHelper.encryptAes(AppPreferences.getKakaoUserId());
                                                String playerComment = text.getText().toString().trim();

                                                String deviceId_ = PlayerViewUtil.getAndroidId(getSafeActivity());
                                                Call<ResponseBody> playerCommentRequest = api.regPlayerComment(userId, playerId, playerComment, deviceId_);

                                                // The loading dialog stays up until either callback
                                                // dismisses it.
                                                LoadingDialog.showLoadingDialog(getSafeActivity());
                                                playerCommentRequest.enqueue(new Callback<ResponseBody>(){
                                                    @Override
                                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response){
                                                        try {
                                                            JSONObject respObj = new JSONObject(response.body().string());

                                                            // An error response ends processing here. The
                                                            // finally block still dismisses the loading dialog
                                                            // and restores canSubmit.
                                                            if (PlayerViewUtil.handleErrorResponse(respObj)) return;

                                                            String result = respObj.getString("r0");
                                                            // The r0 result code decides the outcome. S posts
                                                            // the comment and reloads from page 1. B and BL
                                                            // close the writer with their own toasts. W keeps
                                                            // the writer open. Any other code shows comm07 and
                                                            // also keeps it open.
                                                            if ("S".equals(result)){
                                                                Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm08), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                // The search is cleared so that the reload shows the
                                                                // full list, where the new comment appears.
                                                                searchQuery = "";
                                                                page = 1;
                                                                reachedEnd = false;
                                                                loadFirstPage();

                                                                writeDialog.dismiss();
                                                            } else if ("B".equals(result)){
                                                                Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm17), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                writeDialog.dismiss();
                                                            } else if ("BL".equals(result)){
                                                                Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm36), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                writeDialog.dismiss();
                                                            } else if ("W".equals(result)){
                                                                Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm59), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                            } else {
                                                                Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm07), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                            }

                                                            // The current time in milliseconds is stored under
                                                            // regTime after every response that passes the error
                                                            // check, whatever its result code.
                                                            long currentTime = Calendar.getInstance().getTime().getTime();
                                                            AppPreferences.putPref(AppPreferences.regTime, currentTime + "");
                                                        } catch (Exception e){
                                                            PlayerViewUtil.showNetworkError();
                                                            e.printStackTrace();
                                                        } finally {
                                                            LoadingDialog.dismissLoadingDialog();
                                                            // Resetting canSubmit here re-enables the submit
                                                            // button after the request completes, on success and
                                                            // failure alike.
                                                            canSubmit = true;
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<ResponseBody> call, Throwable t){
                                                        PlayerViewUtil.showNetworkError();
                                                        t.printStackTrace();
                                                        LoadingDialog.dismissLoadingDialog();
                                                        canSubmit = true;
                                                    }
                                                });
                                                // Returning skips the canSubmit = true at the end,
                                                // so the flag stays false until the callback resets
                                                // it.
                                                return;
                                            }
                                        }
                                    } else {
                                        Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.main11), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    // Reached by every path that did not send a request, so the
                                    // user can correct the text and submit again.
                                    canSubmit = true;
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view){
                                // Closing with text in the box asks for confirmation first. An
                                // empty or whitespace-only box closes the writer at once.
                                if (!StringUtil.isBlank(text.getText().toString())){
                                    AlertDialog.Builder cancelCheckDialog = new AlertDialog.Builder(getSafeActivity(), R.style.AppTheme_Dialog);
                                    @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
                                    String hex = "#" + Integer.toHexString(color & 0xffffff);
                                    cancelCheckDialog.setTitle(Html.fromHtml("<font color='" + hex +"'>" + getString(R.string.comm29) + "</font>"));
                                    cancelCheckDialog.setMessage(getString(R.string.comm28));

                                    cancelCheckDialog.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i){
                                            // Confirming clears the text, closes the writer and
                                            // then this confirmation dialog.
                                            text.setText("");

                                            writeDialog.dismiss();
                                            dialogInterface.cancel();
                                        }
                                    });
                                    cancelCheckDialog.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i){
                                            dialogInterface.cancel();
                                        }
                                    });
                                    cancelCheckDialog.show();
                                } else {
                                    // dialogInterface is the writer dialog passed to onShow, so
                                    // this closes the writer itself.
                                    dialogInterface.cancel();
                                }
                            }
                        });
                    }
                });

                writeDialog.show();
            }
        }
    }

    /**
     * Offers three choices for an existing comment: the neutral button opens the editor, the
     * positive button deletes the comment and the negative button closes the dialog. content is
     * used to prefill the editor.
     */
    public void showCommentOptionsDialog(final String commentId, final String content){
        AlertDialog.Builder updatePlayerCommentDialog = new AlertDialog.Builder(this.getSafeActivity(), R.style.AppTheme_Dialog);
        @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
        String hex = "#" + Integer.toHexString(color & 0xffffff);
        updatePlayerCommentDialog.setTitle(Html.fromHtml("<font color='" + hex +"'>" + getString(R.string.pinfo48) + "</font>"));

        updatePlayerCommentDialog.setMessage(getString(R.string.pinfo49));

        // This reads the string through getContext, which returns null once the fragment is
        // detached.
        updatePlayerCommentDialog.setNeutralButton(this.getContext().getString(R.string.comm31), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i){
                dialogInterface.cancel();
                // The options dialog is closed before the editor opens, so only one of them is
                // visible.
                showCommentEditDialog(commentId, content);
            }
        });

        updatePlayerCommentDialog.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i){
                // The comment id is encrypted, while the player id and user id are sent as they
                // are.
                Call<ResponseBody> removePlayerCommentRequest = CryptoHelper.createDataClient().create(PlayerApi.class).removePlayerComment(CryptoHelper.encryptAes(commentId), playerId, AppPreferences.getKakaoUserId());
                LoadingDialog.showLoadingDialog(getSafeActivity());
                removePlayerCommentRequest.enqueue(new Callback<ResponseBody>(){
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response){
                        try {
                            JSONObject respObj = new JSONObject(response.body().string());

                            // An error response ends processing here. finally still dismisses the
                            // loading dialog.
                            if (PlayerViewUtil.handleErrorResponse(respObj)) return;

                            String result = respObj.getString("r0");
                            String notice = "";
                            if ("S".equals(result)){
                                notice = getSafeActivity().getString(R.string.pinfo50);

                                // After a successful delete, the list reloads from page 1. Unlike
                                // a successful write, the current search query is kept.
                                page = 1;
                                reachedEnd = false;
                                loadFirstPage();
                            } else {
                                notice = getSafeActivity().getString(R.string.comm07);
                            }

                            final Toast toast = Toast.makeText(getSafeActivity(), notice, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The result toast is cancelled after 1200 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toast.cancel();
                                }
                            }, 1200);
                        } catch (Exception e){
                            PlayerViewUtil.showNetworkError();
                            e.printStackTrace();
                        } finally {
                            LoadingDialog.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t){
                        PlayerViewUtil.showNetworkError();
                        t.printStackTrace();
                        LoadingDialog.dismissLoadingDialog();
                    }
                });
            }
        });

        updatePlayerCommentDialog.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i){
                dialogInterface.cancel();
            }
        });

        updatePlayerCommentDialog.show();
    }

    /**
     * Works like the comment writer but sends updatePlayerComment for commentId, with the box
     * prefilled with the current text.
     */
    private void showCommentEditDialog(final String commentId, String content){
        AlertDialog.Builder playerCommentEditor = new AlertDialog.Builder(getSafeActivity(), R.style.AppTheme_Dialog);

        @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
        String hex = "#" + Integer.toHexString(color & 0xffffff);
        playerCommentEditor.setTitle(Html.fromHtml("<font color='" + hex + "'>" + "[" + ((PlayerInfoActivity)getSafeActivity()).getPlayer().getPlayerName() + "] " + getString(R.string.comment_edit) + "</font>"));
        LayoutInflater inflater = (LayoutInflater) getSafeActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);
        final EditText text = layout.findViewById(R.id.player_comment);
        text.setHint(getString(R.string.pinfo98));
        // The cursor is placed after the last character of the prefilled text so that the user
        // continues typing at the end.
        text.setText(content);
        text.setSelection(content.length());

        playerCommentEditor.setView(layout);
        playerCommentEditor.setPositiveButton(getString(R.string.comm02), null);
        playerCommentEditor.setNegativeButton(getString(R.string.comm03), null);

        final AlertDialog editDialog = playerCommentEditor.create();
        // The dialog cannot be closed by back or an outside tap, only through its buttons, whose
        // handlers are set in onShow.
        editDialog.setCancelable(false);
        editDialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(final DialogInterface dialogInterface){
                Button submitButton = editDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = editDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                submitButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        // The same canSubmit guard as the writer. Every synchronous exit restores
                        // the flag at the end, and the return after sending leaves it to the
                        // callback.
                        if (canSubmit){
                            canSubmit = false;

                            if ("".equals(text.getText().toString().trim())){
                                Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.pinfo52), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else if (text.getText().toString().trim().length() >= 2){
                                if (!PlayerViewUtil.checkBannedWords(text.getText().toString(), false, getSafeActivity())){
                                    //비속어 발견
                                } else {
                                    PlayerViewUtil.getElapsedSecondsSinceLaunch();
                                    PlayerApi api = CryptoHelper.createDataClient().create(PlayerApi.class);
                                    String userId = CryptoHelper.encryptAes(AppPreferences.getKakaoUserId());
                                    String playerComment = text.getText().toString().trim();

                                    // The request carries the encrypted user id, the player id,
                                    // the comment id and the trimmed new text.
                                    Call<ResponseBody> updatePlayerCommentRequest = api.updatePlayerComment(userId, playerId, commentId, playerComment);

                                    LoadingDialog.showLoadingDialog(getSafeActivity());
                                    updatePlayerCommentRequest.enqueue(new Callback<ResponseBody>(){
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response){
                                            try {
                                                JSONObject respObj = new JSONObject(response.body().string());

                                                if (PlayerViewUtil.handleErrorResponse(respObj)) return;

                                                String result = respObj.getString("r0");
                                                if ("S".equals(result)){
                                                    Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm35), Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    // A successful edit clears the search and reloads
                                                    // from page 1, like a new comment.
                                                    searchQuery = "";
                                                    page = 1;
                                                    reachedEnd = false;
                                                    loadFirstPage();

                                                    editDialog.dismiss();
                                                } else if ("B".equals(result)){
                                                    Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm17), Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    editDialog.dismiss();
                                                } else if ("BL".equals(result)){
                                                    Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm36), Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    editDialog.dismiss();
                                                } else if ("W".equals(result)){
                                                    Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm59), Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }else {
                                                    Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm07), Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }

                                                long currentTime = Calendar.getInstance().getTime().getTime();
                                                AppPreferences.putPref(AppPreferences.regTime, currentTime + "");
                                            } catch (Exception e){
                                                PlayerViewUtil.showNetworkError();
                                                e.printStackTrace();
                                            } finally {
                                                LoadingDialog.dismissLoadingDialog();
                                                canSubmit = true;
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t){
                                            PlayerViewUtil.showNetworkError();
                                            t.printStackTrace();
                                            LoadingDialog.dismissLoadingDialog();
                                            canSubmit = true;
                                        }
                                    });
                                    // Returning skips the canSubmit = true below until the update
                                    // callback runs.
                                    return;
                                }
                            } else {
                                Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.main11), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            // Reached by every path that did not send a request, including when
                            // checkBannedWords returns false.
                            canSubmit = true;
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        // The same confirmation as the writer. It clears the text and closes the
                        // editor only after the user confirms.
                        if (!StringUtil.isBlank(text.getText().toString())){
                            AlertDialog.Builder cancelCheckDialog = new AlertDialog.Builder(getSafeActivity(), R.style.AppTheme_Dialog);
                            @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
                            String hex = "#" + Integer.toHexString(color & 0xffffff);
                            cancelCheckDialog.setTitle(Html.fromHtml("<font color='" + hex +"'>" + getString(R.string.comm29) + "</font>"));
                            cancelCheckDialog.setMessage(getString(R.string.comm28));

                            cancelCheckDialog.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i){
                                    text.setText("");

                                    editDialog.dismiss();
                                    dialogInterface.cancel();
                                }
                            });
                            cancelCheckDialog.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i){
                                    dialogInterface.cancel();
                                }
                            });
                            cancelCheckDialog.show();
                        } else {
                            dialogInterface.cancel();
                        }
                    }
                });
            }
        });

        editDialog.show();
    }

    /**
     * Lets a logged-in user send text tied to commentId through regPlayerCommentReply. upperBound
     * is passed to loadPage after a successful post so that the same span of pages is reloaded.
     */
    public void showReportDialog(final String commentId, final int upperBound){
        if (!AppPreferences.isLoggedIn()){
            Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm05), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            AlertDialog.Builder reportPlayerCommentDialog = new AlertDialog.Builder(getSafeActivity(), R.style.AppTheme_Dialog);
            @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
            String hex = "#" + Integer.toHexString(color & 0xffffff);
            reportPlayerCommentDialog.setTitle(Html.fromHtml("<font color='" + hex +"'>" + getString(R.string.pinfo97) + "</font>"));

            LayoutInflater inflater = (LayoutInflater) getSafeActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.include_regplayercmt, null);
            final EditText text = layout.findViewById(R.id.player_comment);
            // The hint is replaced with the pinfo98 string, and input is capped at 1000
            // characters.
            text.setHint(getString(R.string.pinfo98));

            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});

            reportPlayerCommentDialog.setView(layout);
            reportPlayerCommentDialog.setPositiveButton(getString(R.string.comm02), null);
            reportPlayerCommentDialog.setNegativeButton(getString(R.string.comm03), null);

            final AlertDialog reportDialog = reportPlayerCommentDialog.create();
            // 입력 검증 후에만 닫히도록 버튼 리스너를 직접 지정함
            reportDialog.setCancelable(false);
            reportDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                @Override
                public void onShow(final DialogInterface dialogInterface){
                    Button submitButton = reportDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button cancelButton = reportDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    submitButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            if (canSubmit){
                                canSubmit = false;

                                if ("".equals(text.getText().toString().trim())){
                                    Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.pinfo52), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else if (text.getText().toString().trim().length() >= 2){
                                    if (!PlayerViewUtil.checkBannedWords(text.getText().toString(), false, getSafeActivity())){
                                        //비속어 발견
                                    } else {
                                        long currentSec = PlayerViewUtil.getElapsedSecondsSinceLaunch();
                                        if (currentSec < 12){
                                            Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm18, 12 - currentSec), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new android.os.Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    toast.cancel();
                                                }
                                            }, 1200);
                                        } else {
                                            PlayerApi api = CryptoHelper.createDataClient().create(PlayerApi.class);
                                            String userId = CryptoHelper.encryptAes(AppPreferences.getKakaoUserId());
                                            String playerComment = text.getText().toString().trim();

                                            String deviceId_ = PlayerViewUtil.getAndroidId(getSafeActivity());
                                            // Same request as a new comment, with commentId added
                                            // as the last argument.
                                            Call<ResponseBody> playerCommentRequest = api.regPlayerCommentReply(userId, playerId, playerComment, deviceId_, commentId);

                                            LoadingDialog.showLoadingDialog(getSafeActivity());
                                            playerCommentRequest.enqueue(new Callback<ResponseBody>(){
                                                @Override
                                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response){
                                                    try {
                                                        JSONObject respObj = new JSONObject(response.body().string());

                                                        if (PlayerViewUtil.handleErrorResponse(respObj)) return;

                                                        String result = respObj.getString("r0");
                                                        if ("S".equals(result)){
                                                            Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm08), Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            searchQuery = "";
                                                            // page points at the next page to request, so page -
                                                            // 1 is the number of pages loaded so far. For
                                                            // example, with three pages loaded, page is 4 and
                                                            // index is 3. With a positive upperBound, 150
                                                            // entries are fetched and page ends at 4.
                                                            int index = page - 1;
                                                            page = 1;
                                                            reachedEnd = false;
                                                            // With upperBound 0, this becomes an ordinary
                                                            // 50-entry reload from page 1. If a page load is
                                                            // still running, loadPage ignores the call.
                                                            loadPage(index, upperBound);

                                                            // The reply dialog is closed after the reload
                                                            // request has been sent, not after the reload
                                                            // finishes.
                                                            reportDialog.dismiss();
                                                        } else if ("B".equals(result)){
                                                            Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm17), Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            reportDialog.dismiss();
                                                        } else if ("BL".equals(result)){
                                                            Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm36), Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            reportDialog.dismiss();
                                                        } else if ("W".equals(result)){
                                                            Toast toast = Toast.makeText(getSafeActivity(), getString(R.string.comm59), Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        } else {
                                                            Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.comm07), Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }

                                                        long currentTime = Calendar.getInstance().getTime().getTime();
                                                        AppPreferences.putPref(AppPreferences.regTime, currentTime + "");
                                                    } catch (Exception e){
                                                        PlayerViewUtil.showNetworkError();
                                                        e.printStackTrace();
                                                    } finally {
                                                        LoadingDialog.dismissLoadingDialog();
                                                        canSubmit = true;
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseBody> call, Throwable t){
                                                    PlayerViewUtil.showNetworkError();
                                                    t.printStackTrace();
                                                    LoadingDialog.dismissLoadingDialog();
                                                    canSubmit = true;
                                                }
                                            });
                                            return;
                                        }
                                    }
                                } else {
                                    Toast toast = Toast.makeText(getSafeActivity(), getSafeActivity().getString(R.string.main11), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                // Every path that did not send a request restores canSubmit here.
                                canSubmit = true;
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            // Asks for confirmation before discarding non-blank text. A blank box
                            // closes the reply dialog directly.
                            if (!StringUtil.isBlank(text.getText().toString())){
                                AlertDialog.Builder cancelCheckDialog = new AlertDialog.Builder(getSafeActivity(), R.style.AppTheme_Dialog);
                                @ColorInt int color = ContextCompat.getColor(getSafeActivity(), R.color.point1);
                                String hex = "#" + Integer.toHexString(color & 0xffffff);
                                cancelCheckDialog.setTitle(Html.fromHtml("<font color='" + hex +"'>" + getString(R.string.comm29) + "</font>"));
                                cancelCheckDialog.setMessage(getString(R.string.comm28));

                                cancelCheckDialog.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i){
                                        text.setText("");

                                        reportDialog.dismiss();
                                        dialogInterface.cancel();
                                    }
                                });
                                cancelCheckDialog.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i){
                                        dialogInterface.cancel();
                                    }
                                });
                                cancelCheckDialog.show();
                            } else {
                                dialogInterface.cancel();
                            }
                        }
                    });
                }
            });

            reportDialog.show();
        }
    }

    /**
     * Called after every processed page. It stays quiet when no activity is reachable.
     */
    public void updateTitle(){
        final Activity currentActivity = this.getSafeActivity();
        if (currentActivity != null){
            // With an active query, the title is the forum03 string formatted with it. Without
            // one, an empty title is passed to the host.
            final String title = !"".equals(this.searchQuery) ? getString(R.string.forum03, this.searchQuery) : "";

            ((PlayerInfoActivity)this.getSafeActivity()).updateTitle(title);
        }
    }

    /**
     * The host attaches these listeners to its search view. They are null until onActivityCreated
     * has run.
     */
    public MaterialSearchView.OnQueryTextListener getSearchQueryListener(){
        return searchQueryListener;
    }

    public MaterialSearchView.SearchViewListener getSearchViewListener(){
        return searchViewListener;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Forces onCreateOptionsMenu to run again, so that this fragment's item visibility and
        // search binding apply each time it resumes.
        this.getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy(){
        // Destroys every ad loader created by page loads before the fragment itself is destroyed.
        if (this.adBanners != null && !this.adBanners.isEmpty()){
            for (NativeAdLoader adBanner : this.adBanners){
                adBanner.destroyAds();
            }
        }

        super.onDestroy();
    }
}
