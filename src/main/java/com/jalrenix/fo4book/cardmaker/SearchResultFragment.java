/*
 * Shows one page after another of player search results in a list, using the filter map held by
 * SearchActivity, and lets the user pick two players to compare or confirm a team selection.
 * fetchPlayers is the single loading path: onResume, reload and both scroll listeners call it, and
 * it is guarded by the loading and lastPage flags. The page, lastPage and items fields are state
 * shared between those triggers and the async Retrofit callback, and onResume and reload reset
 * them. setComparePlayer fills two compare slots that onClick can shift or clear, and
 * updateCompareState enables the compare button only when both slots are filled.
 */
package com.jalrenix.fo4book.cardmaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.activity.CompareActivity;
import com.jalrenix.fo4book.activity.SearchActivity;
import com.jalrenix.fo4book.ads.NativeAdLoader;
import com.jalrenix.fo4book.adapter.SearchResultAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.helper.fastscroller.FastScroller;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Cached in onAttach so that getHostActivity still has an Activity when getActivity() returns
     * null, for example when a network callback arrives after the fragment has detached.
     */
    Activity activity = null;

    /**
     * 1-based index of the next page to request; fetchPlayers increments it only after a
     * successful response.
     */
    int page = 1;
    FastScrollRecyclerView resultList;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Added after a full page of 100 results and removed once the last page has arrived, so list
     * scrolling stops loading more.
     */
    RecyclerView.OnScrollListener scrollListener = null;
    /**
     * Set in onScrolled when the last adapter item is visible, and read when scrolling goes idle
     * to decide whether to fetch the next page.
     */
    boolean nearEnd = false;
    /**
     * The same list is handed to the adapter and to each NativeAdLoader, so it is changed in place
     * and never replaced.
     */
    List<Object> items;
    /**
     * True while a request is in flight; it stops overlapping fetches from the idle-scroll and
     * fast-scroll triggers.
     */
    boolean loading = false;
    /**
     * Every loader created for this fragment is kept here so that onDestroy can call destroyAds on
     * each one.
     */
    List<NativeAdLoader> adList = null;

    ImageView seasonImage1;
    ImageView playerImage1;
    ImageView seasonImage2;
    ImageView playerImage2;
    // 비교하려는 선수 정보
    PlayerInfo player1;
    /**
     * The second compare slot; when it is non-null, player1 is always non-null too, because
     * setComparePlayer fills slot 1 first.
     */
    PlayerInfo player2;
    CardView compareCard;
    TextView compareButton;

    /**
     * Set when a page comes back empty or with fewer than 100 rows; fetchPlayers returns early
     * until reload or onResume clears it.
     */
    boolean lastPage = false;

    FloatingActionButton okButton;

    Spinner stat1Spinner = null;
    Spinner stat2Spinner = null;
    /**
     * Parallel arrays indexed by spinner position: statKeys holds the preference values and
     * statLabels the matching display names.
     */
    String[] statKeys = null;
    String[] statLabels = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = new ArrayList<Object>();
        adapter = new SearchResultAdapter(getHostActivity(), items);
        adList = new ArrayList<NativeAdLoader>();
        layoutManager = new LinearLayoutManager(getHostActivity());
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);

        // The confirm button is only wired up and shown when the host's prevCode is 0; otherwise
        // it keeps its layout visibility and has no listener.
        if (((SearchActivity) getHostActivity()).getPrevCode() == 0) {
            okButton.setOnClickListener(this);
            okButton.setVisibility(View.VISIBLE);
        }

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (nearEnd) fetchPlayers();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int total = layoutManager.getItemCount();
                int lastVi = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // True only when the last adapter position is on screen. For example, with total
                // 100 and lastVi 99, 99 <= 99 gives true; with lastVi 98 it gives false.
                nearEnd = (total > 0 && lastVi != RecyclerView.NO_POSITION && (total - 1) <= lastVi);
            }
        };

        playerImage1.setOnClickListener(this);
        playerImage2.setOnClickListener(this);

        resultList.getFastScrollDelegate().addFastScrollListener(new FastScroller.FastScrollListener() {
            @Override
            public void onFastScrolled(View recyclerView, FastScroller fastScroller, int touchDeltaY, int viewScrollDeltaY, float scrollPercent) {
                // The fraction is truncated, so only a thumb that is fully at the bottom counts:
                // 0.995 becomes 99 and triggers nothing, while 1.0 becomes 100.
                int percent = (int) (100 * scrollPercent);

                if (percent == 100) {
                    if (!lastPage) fetchPlayers();
                }
                Log.d("OnFastScrollListener", "onFastScrolled touchDeltaY->" + touchDeltaY + " viewScrollDeltaY->" + viewScrollDeltaY + " scrollPercent->" + scrollPercent);
            }

            @Override
            public void onFastScrollStart(View recyclerView, FastScroller fastScroller) {
                Log.d("OnFastScrollListener", "onFastScrollStart");
            }

            @Override
            public void onFastScrollEnd(View recyclerView, FastScroller fastScroller) {
                Log.d("OnFastScrollListener", "onFastScrollEnd");
            }
        });

        statKeys = AppConstants.attributeKeys;
        statLabels = AppConstants.getAttributeNames(activity);
        ArrayAdapter<String> statAdapter = new ArrayAdapter<String>(getHostActivity(), R.layout.item_spinner, statLabels);
        statAdapter.setDropDownViewResource(R.layout.item_spinner);
        stat1Spinner.setAdapter(statAdapter);
        // Listeners are set before the saved selection is restored below; onItemSelected then sees
        // that the key already equals the stored preference and returns without a reload.
        stat1Spinner.setOnItemSelectedListener(this);
        PlayerViewUtil.clearSpinner(stat1Spinner, 0);

        statAdapter = new ArrayAdapter<String>(getHostActivity(), R.layout.item_spinner, statLabels);
        statAdapter.setDropDownViewResource(R.layout.item_spinner);
        stat2Spinner.setAdapter(statAdapter);
        stat2Spinner.setOnItemSelectedListener(this);
        PlayerViewUtil.clearSpinner(stat2Spinner, 0);

        // Restores each spinner to the position whose key matches the saved preference; if no key
        // matches, the spinner keeps the position set by clearSpinner.
        for (int i = 0; i < AppConstants.attributeKeys.length; i++) {
            String key = AppConstants.attributeKeys[i];
            if (key.equals(AppPreferences.getPref(AppPreferences.detailStat1))) stat1Spinner.setSelection(i);
            if (key.equals(AppPreferences.getPref(AppPreferences.detailStat2))) stat2Spinner.setSelection(i);
        }
    }

    @Override
    public void onClick(View view) {

        if (view == playerImage1) {
            // With only slot 1 filled, tapping it empties it. With both filled, slot 2 moves into
            // slot 1 by copying its bitmaps, so the images need not be loaded again.
            if (player2 == null) {
                player1 = null;
                seasonImage1.setImageResource(0);
                playerImage1.setImageResource(0);
            } else {
                player1 = player2;
                player2 = null;
                // The cast expects the ImageView to hold a BitmapDrawable, which is the case once
                // Picasso has loaded an image into slot 2.
                BitmapDrawable d = (BitmapDrawable) seasonImage2.getDrawable();
                seasonImage1.setImageBitmap(d.getBitmap());
                seasonImage2.setImageResource(0);

                d = (BitmapDrawable) playerImage2.getDrawable();
                playerImage1.setImageBitmap(d.getBitmap());
                playerImage2.setImageResource(0);
            }
            // At most one player remains after either branch, so comparing is disabled.
            updateCompareState(false);

        } else if (view == playerImage2) {
            player2 = null;
            seasonImage2.setImageResource(0);
            playerImage2.setImageResource(0);
            updateCompareState(false);
        } else if (view == okButton) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
            // Masking with 0xffffff drops the alpha byte, so an opaque color 0xFF336699 becomes
            // "#336699" for the HTML font tag.
            String hex = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.point1) & 0xffffff);
            dialogBuilder.setTitle(Html.fromHtml("<font color='" + hex + "'>" + getContext().getString(R.string.team16) + "</font>"));
            dialogBuilder.setMessage(getContext().getString(R.string.team31));
            // Confirming calls clearCompare, which passes the adapter's selection to
            // finishWithTeams; cancelling only closes the dialog.
            dialogBuilder.setPositiveButton(getContext().getString(R.string.team17), (dialogInterface, i) -> clearCompare(dialogInterface, i));
            dialogBuilder.setNegativeButton(getContext().getString(R.string.comm03), (dialogInterface, i) -> {
                dialogInterface.cancel();
            });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == stat1Spinner) {
            // Choosing the key that is already stored returns early; this covers the programmatic
            // setSelection calls made at startup, which would otherwise start a reload.
            if (statKeys[position].equals(AppPreferences.getDetailStat1())) return;
            Log.d("debug", "detailStat1 : " + statKeys[position] + (" / " + statLabels[position]));
            AppPreferences.putPref(AppPreferences.detailStat1, statKeys[position]);
        } else if (parent == stat2Spinner) {
            if (statKeys[position].equals(AppPreferences.getDetailStat2())) return;
            Log.d("debug", "detailStat2 : " + statKeys[position] + (" / " + statLabels[position]));
            AppPreferences.putPref(AppPreferences.detailStat2, statKeys[position]);
        } else {
            return;
        }

        reload();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // Item positions refer to the order in R.menu.menu_refresh: the first item is hidden and
        // the next two are shown.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String sort = "";
        String sort_swap = "";

        Map<String, String> results = ((SearchActivity) getHostActivity()).getResults();
        // Before any search has run, the map is null, so the item is passed to the default
        // handling.
        if (results == null) return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.nothing:
                // "Nothing" stores an empty sort string rather than removing the key.
                sort = "";
                break;

            case R.id.acceleration:
                sort = "acceleration";
                break;
            case R.id.aggression:
                sort = "aggression";
                break;
            case R.id.agility:
                sort = "agility";
                break;
            case R.id.balance:
                sort = "balance";
                break;
            case R.id.ballcontrol:
                sort = "ballcontrol";
                break;
            case R.id.composure:
                sort = "composure";
                break;
            case R.id.crossing:
                sort = "crossing";
                break;
            case R.id.curve:
                sort = "curve";
                break;
            case R.id.dribbling:
                sort = "dribbling";
                break;
            case R.id.finishing:
                sort = "finishing";
                break;
            case R.id.freekickaccuracy:
                sort = "freekickaccuracy";
                break;
            case R.id.gkdiving:
                sort = "gkdiving";
                break;
            case R.id.gkhandling:
                sort = "gkhandling";
                break;
            case R.id.gkkicking:
                sort = "gkkicking";
                break;
            case R.id.gkpositioning:
                sort = "gkpositioning";
                break;
            case R.id.gkreflexes:
                sort = "gkreflexes";
                break;
            case R.id.headingaccuracy:
                sort = "headingaccuracy";
                break;
            case R.id.interceptions:
                sort = "interceptions";
                break;
            case R.id.jumping:
                sort = "jumping";
                break;
            case R.id.longpassing:
                sort = "longpassing";
                break;
            case R.id.longshots:
                sort = "longshots";
                break;
            case R.id.marking:
                sort = "marking";
                break;
            case R.id.penalties:
                sort = "penalties";
                break;
            case R.id.positioning:
                sort = "positioning";
                break;
            case R.id.reactions:
                sort = "reactions";
                break;
            case R.id.shortpassing:
                sort = "shortpassing";
                break;
            case R.id.shotpower:
                sort = "shotpower";
                break;
            case R.id.slidingtackle:
                sort = "slidingtackle";
                break;
            case R.id.sprintspeed:
                sort = "sprintspeed";
                break;
            case R.id.standingtackle:
                sort = "standingtackle";
                break;
            case R.id.stamina:
                sort = "stamina";
                break;
            case R.id.vision:
                sort = "vision";
                break;
            case R.id.volleys:
                sort = "volleys";
                break;

            case R.id.bp:
                sort = "bp";
                break;
            case R.id.age:
                sort = "age";
                break;
            case R.id.height:
                sort = "height";
                break;
            case R.id.weight:
                sort = "weight";
                break;
            case R.id.salary:
                sort = "salary";
                break;
            case R.id.rating:
                sort = "rating";
                break;
            case R.id.strength:
                sort = "strength";
                break;

            case R.id.preferredposition1:
                sort = "preferredposition1";
                break;

            case R.id.sort_desc:
                sort_swap = "desc";
                break;
            case R.id.sort_asc:
                sort_swap = "asc";
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Direction items only change sort_swap and leave the current sort field as it is; field
        // items leave the direction as it is.
        if (sort_swap.length() > 0) {
            results.put("sort_swap", sort_swap);
            reload();
            return true;
        }

        results.put("sort", sort);
        reload();
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views here; listeners and adapters are attached in onActivityCreated, which
        // depends on these fields.
        View view = inflater.inflate(R.layout.tab_searchplayerresult, container, false);
        resultList = (FastScrollRecyclerView) view.findViewById(R.id.mRecyclerView);
        seasonImage1 = (ImageView) view.findViewById(R.id.comp_season1);
        playerImage1 = (ImageView) view.findViewById(R.id.comp_img1);
        seasonImage2 = (ImageView) view.findViewById(R.id.comp_season2);
        playerImage2 = (ImageView) view.findViewById(R.id.comp_img2);
        compareCard = (CardView) view.findViewById(R.id.card_compare);
        compareButton = (TextView) view.findViewById(R.id.btn_compare);
        okButton = (FloatingActionButton) view.findViewById(R.id.btn_ok);
        stat1Spinner = (Spinner) view.findViewById(R.id.detailStat1);
        stat2Spinner = (Spinner) view.findViewById(R.id.detailStat2);

        return view;
    }

    @Override
    public void onDestroy() {
        // Each ad loader created in fetchPlayers is told to destroy its ads when the fragment is
        // destroyed.
        if (adList != null && !adList.isEmpty()) {
            for (NativeAdLoader loader : adList) {
                loader.destroyAds();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu so that onCreateOptionsMenu applies this fragment's item
        // visibility again.
        getActivity().invalidateOptionsMenu();
        // Runs a new search from page 1 only when the host has flagged fresh results, then clears
        // the flag so that returning to this screen does not fetch again.
        if (((SearchActivity) getHostActivity()).isResultReady()) {
            page = 1;
            lastPage = false;
            resultList.scrollToPosition(0);
            fetchPlayers();
            ((SearchActivity) getHostActivity()).clearResultFlag();
        }
    }

    private void updateCompareState(boolean active) {
        // Inactive shows a flat, square card with a disabled button. Active lifts the card by 2dp,
        // rounds it by 4dp and makes the button open CompareActivity.
        if (!active) {
            compareCard.setCardElevation(0);
            compareCard.setRadius(0);
            compareCard.setCardBackgroundColor(PlayerViewUtil.getColorCompat(getHostActivity(), R.color.bg2));
            compareButton.setBackgroundResource(0);
            compareButton.setText(getString(R.string.search21));
            compareButton.setOnClickListener(null);
        } else {
            compareCard.setCardElevation(PlayerViewUtil.dpToPx(2));
            compareCard.setRadius(PlayerViewUtil.dpToPx(4));
            compareCard.setCardBackgroundColor(PlayerViewUtil.getColorCompat(getHostActivity(), R.color.bg1));
            compareButton.setBackgroundResource(R.drawable.selector_btn_bg);
            compareButton.setText(getString(R.string.search22));
            compareButton.setOnClickListener(v -> openCompare(v));
        }
    }

    private void fetchPlayers() {
        Map<String, String> results = ((SearchActivity) getHostActivity()).getResults();
        // Stops when there are no filters, when a request is already running, or when the last
        // page has arrived; loading stays true until the callback's finally block or onFailure
        // resets it.
        if (results == null || loading || lastPage) return;
        loading = true;

        PlayerApi api = CryptoHelper.createDataClient().create(PlayerApi.class);

        // The page number goes through CryptoHelper.encryptAes while the other filters are sent as
        // stored; the literal "100" matches the page size used below to detect the last page.
        Call<ResponseBody> call = api.getPlayerList(
                CryptoHelper.encryptAes(page + ""),
                results.get("playernm"),
                results.get("season"),
                results.get("position"),
                results.get("form"),
                results.get("salary1"),
                results.get("salary2"),
                results.get("ovr1"),
                results.get("ovr2"),
                results.get("leagueid"),
                results.get("teamid"),
                results.get("nationid"),
                results.get("fameid"),
                results.get("skillmove1"),
                results.get("height1"),
                results.get("height2"),
                results.get("weight1"),
                results.get("weight2"),
                "100",
                results.get("foot"),
                results.get("weekfoot1"),
                results.get("sort"),
                results.get("continentid"),
                results.get("nationalrep"),
                results.get("bp1"),
                results.get("bp2"),
                results.get("statParams"),
                results.get("traitParams"),
                results.get("traitExcParams"),
                results.get("skillmove2"),
                results.get("weekfoot2"),
                results.get("bp_str"),
                results.get("yyyy1"),
                results.get("mm1"),
                results.get("dd1"),
                results.get("yyyy2"),
                results.get("mm2"),
                results.get("dd2"),
                results.get("rating1"),
                results.get("rating2"),
                results.get("sort_swap"),
                results.get("clubcareer"),
                results.get("teamColorParams"),
                AppPreferences.getDetailStat1(),
                AppPreferences.getDetailStat2()
        );

        LoadingDialog.showLoadingDialog(getHostActivity());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A failed JSON parse or a null body throws into the catch block, which shows
                    // a network error. The finally block resets loading and dismisses the dialog
                    // on every path, including the early returns.
                    JSONObject obj = new JSONObject(response.body().string());
                    if (PlayerViewUtil.handleErrorResponse(obj)) return;
                    JSONArray r = obj.getJSONArray("r0");
                    List<JSONObject> authors = new ArrayList<JSONObject>();
                    for (int i = 0; i < r.length(); i++) {
                        authors.add(r.getJSONObject(i));
                    }

                    // An empty page ends paging: the scroll listener is removed and lastPage is
                    // set, so no further fetches happen until a reload.
                    if (authors.size() == 0) {
                        Toast t = Toast.makeText(getHostActivity(), getHostActivity().getString(R.string.forum02), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();

                        resultList.removeOnScrollListener(scrollListener);
                        lastPage = true;
                        return;
                    }

                    // insert a native ad at a random position within every fifth page
                    if (authors.size() > 10 && ((SearchActivity) getHostActivity()).getPrevCode() == -1) {
                        // Ads are placed on pages 1, 6, 11 and so on, and only when the host's
                        // prevCode is -1 and the page has more than 10 rows. Page 6 with 100 rows
                        // gives index 500 and a position drawn between 510 and 600, so the ad
                        // lands within that page's rows.
                        if (page % 5 == 1) {
                            int index = (page - 1) * 100;
                            int count = 100;
                            if (authors.size() < count) count = authors.size();

                            int i = PlayerViewUtil.randomInRange(index + 10, index + count);
                            NativeAdLoader loader = new NativeAdLoader(getHostActivity(), items, adapter, i, AppConstants.fbAdId1);
                            loader.loadAd2();
                            adList.add(loader);
                        }
                    }

                    // A first page replaces the list, so reload and sort changes show fresh
                    // results instead of appending to old ones.
                    if (page == 1) {
                        items.clear();
                    }
                    items.addAll(authors);
                    // Fewer than 100 rows means the server has no more, so paging stops; the toast
                    // is shown only when this happens after page 1.
                    if (r.length() < 100) {
                        resultList.removeOnScrollListener(scrollListener);
                        lastPage = true;
                        if (page != 1) {
                            PlayerViewUtil.showToastFor(getString(R.string.comm87), 500L);
                        }
                    } else {
                        // The listener is removed before it is added so that it is registered only
                        // once across many full pages.
                        resultList.removeOnScrollListener(scrollListener);
                        resultList.addOnScrollListener(scrollListener);
                    }

                    // The counter advances only after the rows have been added, so a failed
                    // request retries the same page.
                    page++;

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    PlayerViewUtil.showNetworkError();
                    e.printStackTrace();
                } finally {
                    loading = false;
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                t.printStackTrace();
                loading = false;
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    private Activity getHostActivity() {
        // Falls back to the Activity cached in onAttach when the fragment is no longer attached.
        if (getActivity() == null) return activity;
        return getActivity();
    }

    private void openCompare(View btn) {
        // Passes both players' spid values as extras; this is reached only through the button that
        // updateCompareState enables when both slots are filled. The two zeros in
        // overridePendingTransition turn off the transition animation.
        Intent i = new Intent(getHostActivity(), CompareActivity.class);
        i.putExtra("spid1", player1.getSpid());
        i.putExtra("spid2", player2.getSpid());

        getHostActivity().startActivity(i);
        getHostActivity().overridePendingTransition(0, 0);
    }

    private void clearCompare(DialogInterface dialogInterface, int i) {
        // The cast relies on the adapter created in onActivityCreated being a SearchResultAdapter.
        LinkedHashMap<String, PlayerInfo> selectedMap = ((SearchResultAdapter) adapter).getSelected();
        ((SearchActivity) getHostActivity()).finishWithTeams(selectedMap);
    }

    public void setComparePlayer(PlayerInfo selectedPlayer) {
        // The first pick fills slot 1. Later picks fill or replace slot 2 unless they have the
        // same spid as slot 1, in which case a toast is shown and nothing changes.
        if (player1 == null) {
            // Returns before the view exists, so a selection made before onCreateView is ignored.
            if (playerImage1 == null) return;
            player1 = selectedPlayer;
            Picasso.get().load(player1.getPlayerImageUrl()).placeholder(R.drawable.player).into(playerImage1);
            Picasso.get().load(getHostActivity().getString(R.string.season_url, player1.getSeasonId())).into(seasonImage1);
            updateCompareState(false);
        } else {
            if (player1.getSpid().equals(selectedPlayer.getSpid())) {
                Toast t = Toast.makeText(getHostActivity(), getHostActivity().getString(R.string.compare01), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                return;
            }
            player2 = selectedPlayer;
            Picasso.get().load(player2.getPlayerImageUrl()).placeholder(R.drawable.player).into(playerImage2);
            Picasso.get().load(getHostActivity().getString(R.string.season_url, player2.getSeasonId())).into(seasonImage2);
            updateCompareState(true);
        }
    }

    /**
     * Unlike onResume, this restarts from page 1 without checking the host's result flag, and it
     * clears that flag afterwards.
     */
    public void reload() {
        page = 1;
        lastPage = false;
        resultList.scrollToPosition(0);
        fetchPlayers();
        ((SearchActivity) getHostActivity()).clearResultFlag();
    }
}
