/*
 * Shows the list of live chats and links to the chat history and help screens. setupViews binds
 * the adapter to the shared list and starts loadChats; pull-to-refresh calls it again. loadChats
 * clears the list and refills it under a loading flag, so requests never overlap. After a
 * successful load, a help overlay appears until the user taps it, and that tap stores a preference
 * that keeps the overlay hidden on later loads. The menu opens WebviewActivity for help and
 * LiveChatHisListActivity for history.
 */
package com.jalrenix.fo4book.activity;

import com.jalrenix.fo4book.adapter.LiveChatListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.LiveChatApi;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveChatListActivity extends BaseActivity {

    Toolbar toolbar;

    SwipeRefreshLayout swipeRefreshLayout;
    FastScrollRecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    /**
     * Help overlay; it is shown after a successful load until the "liveChatHelpFirst" preference
     * holds "N".
     */
    View firstOpenView;

    /**
     * One JSONObject per chat; the adapter holds this same instance, so it is cleared and refilled
     * in place.
     */
    List list = null;
    /**
     * Set when a request starts and cleared in both callbacks; while it is true, loadChats does
     * nothing.
     */
    boolean loading   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livechat);
        initAds2();

        setupViews();
    }

    private void setupViews(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.livechat00));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        firstOpenView = findViewById(R.id.firstOpenView);
        recyclerView  = findViewById(R.id.mRecyclerView);
        list         = new ArrayList();
        adapter     = new LiveChatListAdapter(this, (ArrayList)list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(()-> onRefresh());
        swipeRefreshLayout.setColorSchemeResources(android.R.color.black);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.front1);

        firstOpenView.setOnClickListener(v->hideFirstOpenView(v));

        loadChats();
    }

    private void onRefresh(){
        // The swipe spinner is hidden at once because loadChats shows its own loading dialog.
        swipeRefreshLayout.setRefreshing(false);
        loadChats();
    }

    private void hideFirstOpenView(View v){
        firstOpenView.setVisibility(View.GONE);
        // Storing "N" is what stops the check in loadChats from showing the overlay again, on this
        // and later visits.
        AppPreferences.putPref("liveChatHelpFirst", "N");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_livechatlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else if (item.getItemId() == R.id.action_help){
            // Help is a web page whose title and URL both come from string resources, passed as
            // extras.
            final Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", getString(R.string.livechat00));
            intent.putExtra("url", getString(R.string.livechat16));
            startActivity(intent);
        }else if (item.getItemId() == R.id.action_history){
            final Intent intent = new Intent(this, LiveChatHisListActivity.class);
            startActivity(intent);
        }
        // Help and history also fall through to the superclass call after starting their activity;
        // only home returns early.
        return super.onOptionsItemSelected(item);
    }

    public void loadChats(){
        if (!loading){
            loading = true;
            // Clearing first means a refresh never adds entries twice.
            list.clear();
            adapter.notifyDataSetChanged();

            final Call<ResponseBody> call = CryptoHelper.createDataClient().create(LiveChatApi.class).getChatList(CryptoHelper.encryptAes(""));
            LoadingDialog.showLoadingDialog(this);

            call.enqueue(new Callback(){
                @Override
                public void onResponse(Call itemsCall, Response response) {
                    try{
                        JSONObject jso  = new JSONObject(((ResponseBody) response.body()).string());

                        // On an error response the method returns here; the finally block still
                        // resets loading and closes the dialog.
                        if (PlayerViewUtil.handleErrorResponse(jso)) return;

                        JSONArray ja    = jso.getJSONArray("l0");

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject item = ja.getJSONObject(i);
                            LiveChatListActivity.this.list.add(item);
                        }

                        if (LiveChatListActivity.this.list.size() == 0) {
                            final Toast toast = Toast.makeText(LiveChatListActivity.this, LiveChatListActivity.this.getString(R.string.livechat02), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        adapter.notifyDataSetChanged();

                        // Any stored value other than "N", null included, shows the overlay. It is
                        // reached only after a successful parse, so an error or failed call never
                        // shows it.
                        if (!"N".equals(AppPreferences.getPref("liveChatHelpFirst"))) firstOpenView.setVisibility(View.VISIBLE);

                    }catch (Exception e){
                        PlayerViewUtil.showNetworkError();
                        Log.e("error", Log.getStackTraceString(e));
                    }finally {
                        loading = false;
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call itemsCall, Throwable t) {
                    // Mirrors the finally block so a failed call does not leave loading stuck at
                    // true and block every later refresh.
                    loading = false;
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
