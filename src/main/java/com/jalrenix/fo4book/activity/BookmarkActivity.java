/*
 * Shows the players whose ids are stored in the local BOOKMARK table and lets the user pick two of
 * them to compare. initViews wires the list to bookmarkList and calls reloadBookmarks.
 * reloadBookmarks reads every SPID from the database and hands the ids to fetchBookmarkedPlayers,
 * which asks the server for those players, ordered by currentStat and currentSort, and refills
 * bookmarkList in place for the adapter. Menu choices change the stat or sort and reload.
 * setCompareItem fills two compare slots in order, tapping a slot image clears or shifts it, and
 * updateCompareButton enables comparing only while both slots hold a player.
 */
package com.jalrenix.fo4book.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.SearchResultAdapter2;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    List<JSONObject> bookmarkList;

    ImageView fstSeason, fstTeam, sndSeason, sndTeam;
    PlayerInfo fstPlayer, sndPlayer;
    CardView cardCompare;
    TextView btnCompare;
    /**
     * Stat key sent with each fetch; the empty string is what the "nothing" menu item restores.
     */
    String currentStat = "";
    /**
     * Sort direction sent with each fetch; only the two sort menu items change it, to "asc" or
     * "desc".
     */
    String currentSort = "desc";
    /**
     * True while a fetch is in flight; a fetch requested meanwhile is skipped rather than queued,
     * and both callbacks clear it.
     */
    boolean loadingFlag = false;

    /**
     * Active means both slots hold a player. The card is raised and tinted, and a tap opens
     * CompareActivity with both spids. Inactive flattens the card and removes the listener, so
     * taps do nothing and a null player is never read.
     */
    private void updateCompareButton(boolean isActivate) {
        if (isActivate) {
            cardCompare.setCardElevation(PlayerViewUtil.dpToPx(2));
            cardCompare.setRadius(PlayerViewUtil.dpToPx(4));
            cardCompare.setCardBackgroundColor(PlayerViewUtil.getColorCompat(this, R.color.bg1));
            btnCompare.setBackgroundResource(R.drawable.selector_btn_bg);
            btnCompare.setText(getString(R.string.search22));
            btnCompare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BookmarkActivity.this, CompareActivity.class);
                    intent.putExtra("spid1", fstPlayer.getSpid());
                    intent.putExtra("spid2", sndPlayer.getSpid());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            cardCompare.setCardElevation(0);
            cardCompare.setRadius(0);
            cardCompare.setCardBackgroundColor(PlayerViewUtil.getColorCompat(this, R.color.bg2));
            btnCompare.setBackgroundResource(0);
            btnCompare.setText(getString(R.string.search21));
            btnCompare.setOnClickListener(null);
        }
    }

    /**
     * Builds the toolbar, binds the compare-slot views and the list, and starts the first load.
     * bookmarkList is created before the adapter because the adapter is given that same list
     * object and later fetches only clear and refill it.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pinfo01));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.mRecyclerView);
        fstSeason = findViewById(R.id.comp_season1);
        fstTeam = findViewById(R.id.comp_img1);
        sndSeason = findViewById(R.id.comp_season2);
        sndTeam = findViewById(R.id.comp_img2);
        cardCompare = findViewById(R.id.card_compare);
        btnCompare = findViewById(R.id.btn_compare);

        bookmarkList = new ArrayList<>();

        mAdapter = new SearchResultAdapter2(this, bookmarkList);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        fstTeam.setOnClickListener(this);
        sndTeam.setOnClickListener(this);

        reloadBookmarks();
    }

    /**
     * Reads the SPID column of every BOOKMARK row in cursor order. The count check keeps the
     * do-while from reading an empty cursor, so an empty table gives an empty list, which
     * fetchBookmarkedPlayers reports as no bookmarks. The cursor is closed before the helper.
     */
    private void loadBookmarks() {
        ArrayList<String> spids = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper();
        SQLiteDatabase db = dbHelper.openWithAttachments();
        Cursor cursor = db.rawQuery("SELECT * FROM BOOKMARK;", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            do {
                spids.add(cursor.getString(cursor.getColumnIndex("SPID")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
        fetchBookmarkedPlayers(spids);
    }

    /** Loads a chosen player's picture and season icon into one compare slot. */
    private void showInSlot(PlayerInfo player, ImageView team, ImageView season) {
        Picasso.get()
                .load(player.getImageUrl())
                .resize(PlayerViewUtil.dpToPx(20), PlayerViewUtil.dpToPx(20))
                .placeholder(R.drawable.player)
                .into(team);
        Picasso.get()
                .load(getString(R.string.season_url, player.getSeasonId()))
                .into(season);
    }

    /**
     * Fills slot one if it is empty, otherwise slot two. Picking the slot-one player again only
     * shows a toast. A new pick while slot two is full replaces it, so at most two players are
     * held. The fstTeam check skips the pick if the views are not yet bound.
     */
    public void setCompareItem(PlayerInfo playerInfo) {
        if (fstPlayer == null) {
            if (fstTeam != null) {
                fstPlayer = playerInfo;
                showInSlot(fstPlayer, fstTeam, fstSeason);
                updateCompareButton(false);
            }
        } else {
            if (fstPlayer.getSpid().equals(playerInfo.getSpid())) {
                Toast toast = Toast.makeText(this, getString(R.string.compare01), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                sndPlayer = playerInfo;
                showInSlot(sndPlayer, sndTeam, sndSeason);
                updateCompareButton(true);
            }
        }
    }

    /**
     * runOnUiThread runs the load at once when already on the main thread and posts it otherwise.
     * The database read and the view updates in the empty-list path therefore always happen on the
     * main thread.
     */
    public void reloadBookmarks() {
        runOnUiThread(() -> {
            loadBookmarks();
        });
    }

    /**
     * With ids, sends one request and replaces bookmarkList with the server's players; without
     * ids, clears the list and shows a brief message.
     */
    public void fetchBookmarkedPlayers(ArrayList<String> ids) {
        if (!ids.isEmpty()) {
            // Ids are sent as one colon-separated list
            String serialized = "";
            int cnt = 0;
            for (String spid : ids) {
                // cnt is 0 on the first pass, so no leading colon: ids 101, 202, 303 give
                // "101:202:303".
                if (cnt++ > 0) serialized += ":";
                serialized += spid;
            }
            if (!loadingFlag) {
                loadingFlag = true;
                Retrofit retrofit = CryptoHelper.createDataClient();
                PlayerApi service = retrofit.create(PlayerApi.class);
                Call<ResponseBody> call = service.getBookmarkList(CryptoHelper.encryptAes(serialized), currentStat, currentSort);
                LoadingDialog.showLoadingDialog(this);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A null body or malformed JSON throws here and lands in the catch,
                            // which shows the network error. The finally still resets the flag and
                            // closes the dialog.
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            // The list is replaced only when handleErrorResponse returns false;
                            // otherwise the current rows stay as they were.
                            if (!PlayerViewUtil.handleErrorResponse(jsonObject)) {
                                JSONArray array = jsonObject.getJSONArray("r0");
                                bookmarkList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject player = array.getJSONObject(i);
                                    bookmarkList.add(player);
                                }
                                // An empty "r0" array leaves the list cleared and shows a toast,
                                // so the screen is not simply blank.
                                if (bookmarkList.size() == 0) {
                                    Toast t = Toast.makeText(BookmarkActivity.this, getString(R.string.forum02), Toast.LENGTH_SHORT);
                                    t.setGravity(Gravity.CENTER, 0, 0);
                                    t.show();
                                }
                                // Notifying after the loop redraws the list once instead of once
                                // for each added player.
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            PlayerViewUtil.showNetworkError();
                            e.printStackTrace();
                        } finally {
                            loadingFlag = false;
                            LoadingDialog.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        PlayerViewUtil.showNetworkError();
                        t.printStackTrace();
                        loadingFlag = false;
                        LoadingDialog.dismissLoadingDialog();
                    }
                });
            }
        } else {
            bookmarkList.clear();
            mAdapter.notifyDataSetChanged();
            Toast toast = Toast.makeText(this, getString(R.string.bookmark01), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Cancels the toast after 1200 ms so it disappears sooner than its normal short
            // duration.
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1200);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fstTeam) {
            if (sndPlayer == null) {
                fstPlayer = null;
                fstSeason.setImageResource(0);
                fstTeam.setImageResource(0);
            } else {
                // Move the second player into the first slot
                fstPlayer = sndPlayer;
                sndPlayer = null;
                // Loads the moved player's images into slot one and drops any load still pending for slot two.
                Picasso.get().cancelRequest(sndSeason);
                Picasso.get().cancelRequest(sndTeam);
                showInSlot(fstPlayer, fstTeam, fstSeason);
                sndSeason.setImageResource(0);
                sndTeam.setImageResource(0);
            }
        } else if (v == sndTeam) {
            sndPlayer = null;
            sndSeason.setImageResource(0);
            sndTeam.setImageResource(0);
        } else {
            return;
        }
        updateCompareButton(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        initAds2();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        MenuItem item = menu.getItem(0);
        item.setVisible(false);
        item = menu.getItem(1);
        item.setVisible(true);
        item = menu.getItem(2);
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String tempStat = "";
        switch (id) {
            case R.id.acceleration:
                tempStat = "acceleration";
                break;
            case R.id.age:
                tempStat = "age";
                break;
            case R.id.agility:
                tempStat = "agility";
                break;
            case R.id.aggression:
                tempStat = "aggression";
                break;
            case R.id.balance:
                tempStat = "balance";
                break;
            case R.id.ballcontrol:
                tempStat = "ballcontrol";
                break;
            case R.id.bp:
                tempStat = "bp";
                break;
            case R.id.composure:
                tempStat = "composure";
                break;
            case R.id.crossing:
                tempStat = "crossing";
                break;
            case R.id.curve:
                tempStat = "curve";
                break;
            case R.id.dribbling:
                tempStat = "dribbling";
                break;
            case R.id.finishing:
                tempStat = "finishing";
                break;
            case R.id.freekickaccuracy:
                tempStat = "freekickaccuracy";
                break;
            case R.id.gkdiving:
                tempStat = "gkdiving";
                break;
            case R.id.gkhandling:
                tempStat = "gkhandling";
                break;
            case R.id.gkkicking:
                tempStat = "gkkicking";
                break;
            case R.id.gkpositioning:
                tempStat = "gkpositioning";
                break;
            case R.id.gkreflexes:
                tempStat = "gkreflexes";
                break;
            case R.id.headingaccuracy:
                tempStat = "headingaccuracy";
                break;
            case R.id.height:
                tempStat = "height";
                break;
            case R.id.interceptions:
                tempStat = "interceptions";
                break;
            case R.id.jumping:
                tempStat = "jumping";
                break;
            case R.id.longpassing:
                tempStat = "longpassing";
                break;
            case R.id.longshots:
                tempStat = "longshots";
                break;
            case R.id.marking:
                tempStat = "marking";
                break;
            case R.id.penalties:
                tempStat = "penalties";
                break;
            case R.id.positioning:
                tempStat = "positioning";
                break;
            case R.id.rating:
                tempStat = "rating";
                break;
            case R.id.reactions:
                tempStat = "reactions";
                break;
            case R.id.salary:
                tempStat = "salary";
                break;
            case R.id.shortpassing:
                tempStat = "shortpassing";
                break;
            case R.id.shotpower:
                tempStat = "shotpower";
                break;
            case R.id.slidingtackle:
                tempStat = "slidingtackle";
                break;
            case R.id.sprintspeed:
                tempStat = "sprintspeed";
                break;
            case R.id.stamina:
                tempStat = "stamina";
                break;
            case R.id.standingtackle:
                tempStat = "standingtackle";
                break;
            case R.id.strength:
                tempStat = "strength";
                break;
            case R.id.vision:
                tempStat = "vision";
                break;
            case R.id.volleys:
                tempStat = "volleys";
                break;
            case R.id.weight:
                tempStat = "weight";
                break;
            case R.id.preferredposition1:
                tempStat = "preferredposition1";
                break;
            case R.id.nothing:
                tempStat = "";
                break;
            case R.id.sort_asc:
                currentSort = "asc";
                reloadBookmarks();
                return true;
            case R.id.sort_desc:
                currentSort = "desc";
                reloadBookmarks();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Every stat choice, including "nothing", re-reads the database and re-fetches with the
        // new stat and the current sort.
        currentStat = tempStat;
        reloadBookmarks();
        return true;
    }
}
