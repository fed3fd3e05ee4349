/*
 * Lists the user's saved teams from the local database and lets the user search them by name, add
 * teams, delete them and reorder them by dragging. loadTeams is the single refresh path: it fills
 * the shared items list that TeamListAdapter draws, and it runs on every resume, after a search,
 * after an add and after a delete. Adding a team chains two network calls. The league list must
 * arrive before the dialog opens, and picking a league then fetches that league's teams into
 * parallel id/name lists whose indexes match the spinner positions. Edit mode, the search text and
 * the menu are fields that the adapter and the menu handlers read through the public getters.
 */
package com.jalrenix.fo4book.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.DragTouchCallback;
import com.jalrenix.fo4book.adapter.TeamListAdapter;
import com.jalrenix.fo4book.adapter.ViewHolderListener;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.helper.DatabaseHelper;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class TeamActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ViewHolderListener {
    MaterialSearchView searchView = null;
    Toolbar toolbar;

    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Row maps shared by reference with TeamListAdapter; loadTeams clears and refills this same
     * list, then notifies the adapter.
     */
    List<Map<String, Object>> items;

    FloatingActionButton addButton;
    Spinner leagueSpinner;
    /**
     * leagueIds/leagueNames and teamIds/teamNames are parallel lists: index i of each pair
     * describes spinner position i.
     */
    List<String> leagueIds;
    List<String> leagueNames;
    Spinner teamSpinner;
    List<String> teamIds;
    List<String> teamNames;

    ItemTouchHelper touchHelper;

    /**
     * Set in onCreateOptionsMenu; toggleEditMode needs it, so it only works once the menu exists.
     */
    private Menu menu;
    /**
     * Current name filter; "" matches every team that has a name.
     */
    String query = "";
    boolean editMode = false;

    private void loadTeams() {
        LoadingDialog.showLoadingDialog(this);

        // The thread only posts the work back to the UI thread, so the query and the list rebuild
        // run on the main thread.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The list is emptied before querying, so an empty or failed query leaves
                        // no old rows in it.
                        items.clear();

                        try {
                            DatabaseHelper dbHelper = new DatabaseHelper();

                            Cursor cursor;
                            // Returns one row per saved team whose myteamname contains the query,
                            // in orderseq order. salary sums myteam_dtl salaries for rows with
                            // positionid >= 0 and is 0 when there are none. formation shows '-'
                            // when null.
                            cursor = dbHelper.openWithAttachments().rawQuery(
                                    "select  tid , teamid , teamname , leaguename , fw , mf , df, ifnull(formation, '-') formation, " +
                                            "(select ifnull(sum(salary), 0) from myteam_dtl where tid = a.tid and positionid >= 0) salary, " +
                                            "myteamname, orderseq from  myteam a where myteamname like '%' || ? || '%' order by  orderseq;"
                                    , new String[]{query});

                            cursor.moveToFirst();

                            // The count check keeps an empty cursor from being read; with rows,
                            // the loop reads and then advances until it passes the last one.
                            if (cursor.getCount() > 0) {
                                while (true) {
                                    Map<String, Object> map = new HashMap<String, Object>();

                                    map.put("tid", cursor.getString(cursor.getColumnIndex("tid")));
                                    map.put("teamid", cursor.getInt(cursor.getColumnIndex("teamid")));
                                    map.put("teamname", cursor.getString(cursor.getColumnIndex("teamname")));
                                    map.put("leaguename", cursor.getString(cursor.getColumnIndex("leaguename")));
                                    map.put("fw", cursor.getInt(cursor.getColumnIndex("fw")));
                                    map.put("mf", cursor.getInt(cursor.getColumnIndex("mf")));
                                    map.put("df", cursor.getInt(cursor.getColumnIndex("df")));
                                    map.put("formation", cursor.getString(cursor.getColumnIndex("formation")));
                                    // salary is read as a String, unlike the integer counts around
                                    // it.
                                    map.put("salary", cursor.getString(cursor.getColumnIndex("salary")));
                                    map.put("myteamname", cursor.getString(cursor.getColumnIndex("myteamname")));
                                    map.put("orderseq", cursor.getInt(cursor.getColumnIndex("orderseq")));

                                    items.add(map);

                                    cursor.moveToNext();
                                    if (cursor.isAfterLast()) {
                                        break;
                                    }
                                }
                            } else {
                                // No matching teams: a centred toast is shown and cancelled after
                                // 1200 ms, which is shorter than LENGTH_SHORT.
                                final Toast toast = Toast.makeText(App.getAppContext(), getString(R.string.team04), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 1200);
                            }

                            cursor.close();
                            dbHelper.close();

                            // The title is updated from query here, so a search or a cleared
                            // search is reflected in the toolbar.
                            updateTitle();

                            adapter.notifyDataSetChanged();

                            LoadingDialog.dismissLoadingDialog();
                        } catch (Exception e) {
                            // On any exception only the loading dialog is dismissed; the list is
                            // not refreshed.
                            LoadingDialog.dismissLoadingDialog();
                        }
                    }
                });
            }
        }).start();
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.team00));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.search_view);

        recyclerView = findViewById(R.id.mRecyclerView);
        addButton = findViewById(R.id.btn_plus);

        items = new ArrayList<>();
        adapter = new TeamListAdapter( this, items);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager((LinearLayoutManager)layoutManager);

        // The cast requires TeamListAdapter to implement DragTouchCallback.DragListener; drags
        // begin through onHolderSelected.
        DragTouchCallback callback = new DragTouchCallback((DragTouchCallback.DragListener)adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);


        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Only a submitted search reloads the list; typing alone does nothing, since
                // onQueryTextChange returns false.
                query = text;
                loadTeams() ;
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Reopening the search box puts the active filter back without submitting it
                // again.
                if (!StringUtil.isBlank(query)) {
                    searchView.setQuery(query, false) ;
                }
            }

            @Override
            public void onSearchViewClosed() {

            }
        });

        // These lists are created once and cleared each time the add dialog opens.
        leagueIds   = new ArrayList<>();
        leagueNames = new ArrayList<>();
        teamIds     = new ArrayList<>();
        teamNames   = new ArrayList<>();

        addButton.setImageBitmap(PlayerViewUtil.createTextBitmap("+", 40f, Color.WHITE));
        addButton.setOnClickListener( this );
    }

    private void showAddTeamDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.include_dialog_team, null);

        leagueSpinner = dialogView.findViewById(R.id.league);
        teamSpinner   = dialogView.findViewById(R.id.team);
        final EditText teamName = dialogView.findViewById(R.id.teamname);

        leagueIds.clear();
        leagueNames.clear();
        teamIds.clear();
        teamNames.clear();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

        // Masking with 0x00ffffff drops the alpha byte so the colour fits an HTML font tag, for
        // example 0xFFE53935 gives "#e53935".
        String htmlText = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0x00ffffff);
        dialogBuilder.setTitle(Html.fromHtml("<font color='" + htmlText + "'>" + getString(R.string.team01) + "</font>"));
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(getString(R.string.comm03), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The null listener is replaced in onShow, so a failed check keeps the dialog open; the
        // default handler would always dismiss it.
        dialogBuilder.setPositiveButton(getString(R.string.team01), null);

        // create alert dialog
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button saveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is refused. For league 0 this is the "-" placeholder set in
                        // onItemSelected.
                        if (teamSpinner.getSelectedItemPosition() == 0) {
                            Toast toast = Toast.makeText(TeamActivity.this, getString(R.string.team03), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            DatabaseHelper dbHelper = new DatabaseHelper();
                            // The row starts with zero FW/MF/DF counts and orderseq MAX+1, which
                            // puts it last. For example, orderseqs 0, 1 and 4 give 5. When the
                            // table is empty, MAX is NULL and COUNT(1) gives 0.
                            dbHelper.openWithAttachments().execSQL(
                                    "INSERT INTO MYTEAM (TEAMID, TEAMNAME, LEAGUENAME, FW, MF, DF, ORDERSEQ, " +
                                            "myteamname) " +
                                            "VALUES (?, ?, ?, '0', '0', '0', (SELECT IFNULL(MAX(ORDERSEQ)+1, COUNT(1)) FROM MYTEAM), ?);"
                                    , new Object[]{
                                            teamIds.get(teamSpinner.getSelectedItemPosition())
                                            , teamNames.get(teamSpinner.getSelectedItemPosition())
                                            , leagueNames.get(leagueSpinner.getSelectedItemPosition())
                                            , teamName.getText().toString()});

                            dbHelper.close();

                            // Reloads the list before the dialog closes, so the new team appears
                            // at once.
                            loadTeams() ;

                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        // load json data

        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class).getLeagueList( CryptoHelper.encryptAes("") ) ;

        LoadingDialog.showLoadingDialog(this);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> body, Throwable t) {
                PlayerViewUtil.showNetworkError();

                LoadingDialog.dismissLoadingDialog();
            }

            @Override
            public void onResponse(Call<ResponseBody> body, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // When the error handler takes the response, this returns early; the finally
                    // block still dismisses the loader.
                    if (PlayerViewUtil.handleErrorResponse(jsonObject)) {
                        return;
                    }

                    // Each entry of the r0 array gives an id in "r0" and a display name in "r1";
                    // both are appended so that their indexes match.
                    JSONArray r0 = jsonObject.getJSONArray("r0");
                    for (int i = 0; i < r0.length(); i++) {
                        JSONObject rJsonObject = r0.getJSONObject(i);

                        leagueIds.add(rJsonObject.getString("r0"));
                        leagueNames.add(rJsonObject.getString("r1"));
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(TeamActivity.this, R.layout.item_spinner, leagueNames);
                    adapter.setDropDownViewResource(R.layout.item_spinner);
                    leagueSpinner.setAdapter(adapter);
                    // Selections in this spinner go to onItemSelected, which loads that league's
                    // teams.
                    leagueSpinner.setOnItemSelectedListener(TeamActivity.this);
                    PlayerViewUtil.clearSpinner(leagueSpinner, 6);

                    // The dialog appears only after the league spinner has been filled.
                    alertDialog.show() ;
                } catch (Exception e) {
                    Log.d("debug", Log.getStackTraceString(e));
                    PlayerViewUtil.showNetworkError();

                    Log.e("error", Log.getStackTraceString(e));
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }
        });
    }

    private void updateTitle() {
        // With a filter the title is the forum03 format string filled with the query; otherwise it
        // is the plain list title.
        toolbar.setTitle(!"".equals(query) ? getString(R.string.forum03, query)  : getString(R.string.team00));    }

    @Override
    public void onHolderSelected(RecyclerView.ViewHolder holder) {
        // Called by the adapter when a row's handle is grabbed; ItemTouchHelper then runs the
        // drag.
        touchHelper.startDrag(holder);
    }

    public void toggleEditMode() {
        if (editMode) {
            // Menu item index 2 is shown only in edit mode, and the add button is hidden while it
            // is showing. The flag is flipped after the UI changes, so the branch reads the old
            // state.
            menu.getItem(2).setVisible(false);
            addButton.setVisibility(android.view.View.VISIBLE);
        } else {
            menu.getItem(2).setVisible(true);
            addButton.setVisibility(android.view.View.GONE);
        }

        editMode = !editMode;

        // Redraws every row so the adapter picks up the new mode.
        adapter.notifyDataSetChanged();
    }

    public void deleteCheckedTeams() {
        final List<String> selected = new ArrayList<>();
        for (Map<String, Object> map : items) {
            // A row counts as selected when its map has a "checked" key at all; the value stored
            // there is not read.
            if (map.containsKey("checked")) {
                selected.add((String) map.get("tid"));
            }
        }

        // With nothing selected, only a toast is shown and no confirmation dialog opens.
        if (selected.size() == 0) {
            PlayerViewUtil.showToast(getString(R.string.comm95));
        } else {
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

            String htmlText = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0x00ffffff);
            dialogBuilder.setTitle(Html.fromHtml("<font color='" + htmlText + "'>" + getString(R.string.team05) + "</font>"));
            dialogBuilder.setMessage(getString(R.string.team72));
            dialogBuilder.setPositiveButton(getString(R.string.comm00), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoadingDialog.showLoadingDialog(TeamActivity.this);

                    new Thread(new Runnable() {
                        public void run() {
                            DatabaseHelper dbHelper = new DatabaseHelper();
                            // For each team the child tables are cleared before the myteam row
                            // itself, so no detail, person or tactics rows stay behind for that
                            // tid.
                            for (String tid : selected) {
                                dbHelper.openWithAttachments().execSQL("delete from myteam_dtl_person where tid = ?;", new Object[]{tid});
                                dbHelper.openWithAttachments().execSQL("delete from myteam_dtl where tid = ?;", new Object[]{tid});
                                dbHelper.openWithAttachments().execSQL("delete from myteam_tactics where tid = ?;", new Object[]{tid});
                                dbHelper.openWithAttachments().execSQL("delete from myteam where tid = ?;", new Object[]{tid});
                            }
                            dbHelper.close();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // toggleEditMode flips the mode, so this leaves edit mode
                                    // because deletion is reached from it; the list is then
                                    // reloaded from the database.
                                    toggleEditMode();

                                    loadTeams();

                                    PlayerViewUtil.showToast(getString(R.string.team07));

                                    LoadingDialog.dismissLoadingDialog();
                                }
                            });
                        }
                    }).start();
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.comm01), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        }
    }
    
    public String getQuery() {
        return query;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBackPressed() {
        // Back works in three stages: first it closes an open search box, then it clears an active
        // filter and reloads, and only then does it leave.
        if ( searchView.isSearchOpen()  ) {
            searchView.closeSearch() ;
        } else {
            if (!"".equals(query)) {
                query = "";

                loadTeams();
            } else {
                finish();

                overridePendingTransition(0, 0);

                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            showAddTeamDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team);

        initAds2();

        // setup views
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_teamlist, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Ties the search overlay to the toolbar's search action; this has to happen after the
        // menu is inflated.
        searchView.setMenuItem(menuItem);

        this.menu = menu;

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == leagueSpinner) {
            // League position 0 resets the team spinner to a single "-" entry with an empty id,
            // and no network call is made.
            if (position == 0) {
                teamIds.clear();
                teamNames.clear();

                teamIds.add("");
                teamNames.add("-");

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, teamNames);
                adapter.setDropDownViewResource(R.layout.item_spinner);
                teamSpinner.setAdapter(adapter);
                PlayerViewUtil.clearSpinner(teamSpinner, 0);
            } else {
                Call<ResponseBody> call;
                // The chosen league's id is encrypted and sent; the answer fills the team spinner.
                call = CryptoHelper.createDataClient().create(PlayerApi.class).getTeamList( CryptoHelper.encryptAes(leagueIds.get(position)) );

                LoadingDialog.showLoadingDialog(this);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> body, Throwable t) {
                        PlayerViewUtil.showNetworkError();

                        LoadingDialog.dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> body, Response<ResponseBody> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (PlayerViewUtil.handleErrorResponse(jsonObject)) {
                                return;
                            }

                            JSONArray r0 = jsonObject.getJSONArray("r0");

                            // The old team lists are cleared only after a parse succeeds, so a
                            // failed request leaves the previous teams in place.
                            teamIds.clear();
                            teamNames.clear();

                            for (int i = 0; i < r0.length(); i++) {
                                JSONObject rJsonObject = r0.getJSONObject(i);

                                teamIds.add(rJsonObject.getString("r0"));
                                teamNames.add(rJsonObject.getString("r1"));
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(TeamActivity.this, R.layout.item_spinner, teamNames);
                            adapter.setDropDownViewResource(R.layout.item_spinner);
                            teamSpinner.setAdapter(adapter);
                            PlayerViewUtil.clearSpinner(teamSpinner, 0);
                        } catch (Exception e) {
                            Log.d("debug", Log.getStackTraceString(e));
                            PlayerViewUtil.showNetworkError();

                            Log.e("error", Log.getStackTraceString(e));
                        } finally {
                            LoadingDialog.dismissLoadingDialog();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up arrow, delete and edit toggle are routed here; other items go to the superclass.
            case android.R.id.home:
                onBackPressed();

                return true;
            case R.id.btn_delete:
                deleteCheckedTeams();

                return true;
            case R.id.btn_check:
                toggleEditMode();

                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        SessionTracker.onResume( this );
        // Reloads on every resume, including the first one after onCreate, which is where items
        // and the adapter are created; returning from another screen therefore shows fresh data.
        loadTeams();

        super.onResume();
    }
}
