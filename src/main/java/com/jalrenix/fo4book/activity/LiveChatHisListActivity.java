/*
 * Shows a history list of past live chats, keeping each chat as a raw JSON object that a list
 * adapter displays. onCreate calls setupViews, which binds the adapter to the shared list and
 * starts the first loadChats; pull-to-refresh calls loadChats again. loadChats clears the list,
 * sends one request, and its callback refills the same list and notifies the adapter. The loading
 * flag stops a second request from starting while one is still pending. The menu hides its history
 * entry here and turns help into an in-place dialog.
 */
package com.jalrenix.fo4book.activity;

import com.jalrenix.fo4book.adapter.LiveChatListAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.LiveChatApi;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveChatHisListActivity extends BaseActivity {

    Toolbar toolbar;

    SwipeRefreshLayout swipeRefreshLayout;
    FastScrollRecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    /**
     * One JSONObject per chat from the response; the adapter is built on this same instance, so it
     * is filled in place rather than replaced.
     */
    List list   = null;
    /**
     * Set when a request starts and cleared in both callbacks, so it stays true only while a
     * request is pending.
     */
    boolean loading         = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livechat);
        initAds2();

        setupViews();
    }

    private void setupViews(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.livechat18));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        recyclerView  = findViewById(R.id.mRecyclerView);
        list = new ArrayList();
        adapter = new LiveChatListAdapter(this, (ArrayList)list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(()-> onRefresh());
        swipeRefreshLayout.setColorSchemeResources(android.R.color.black);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.front1);

        loadChats();

    }

    private void onRefresh(){
        // The swipe spinner is hidden at once because loadChats shows its own loading dialog.
        swipeRefreshLayout.setRefreshing(false);
        loadChats();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_livechatlist, menu);
        // The menu is shared with the live chat list, and its history entry would open this same
        // screen, so it is hidden.
        menu.findItem(R.id.action_history).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else if (item.getItemId() == R.id.action_help){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
            // Masking with 0x00ffffff drops the alpha byte so the colour fits an HTML font tag;
            // for example an opaque 0xFF3366CC becomes "#3366cc".
            String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0x00ffffff);
            builder.setTitle(Html.fromHtml("<font color='" + hexColor + "'>" + getString(R.string.comm42)  + "</font>"));
            builder.setMessage(getString(R.string.livechat19));
            builder.setPositiveButton(getString(R.string.comm62), (dialog, which) ->{
                dismissDialog(dialog, which);
            });
            builder.show();
        }
        // Help also falls through to the superclass call; only home returns early with true.
        return super.onOptionsItemSelected(item);
    }

    private static void dismissDialog(DialogInterface dialog, int id){
        dialog.cancel();
    }

    public void loadChats(){
        // A call made while a request is pending is ignored, not queued.
        if (!loading){
            loading = true;
            // Clearing before the request means a refresh never adds entries twice, and the list
            // shows empty while the request runs.
            list.clear();
            adapter.notifyDataSetChanged();

            final Call<ResponseBody> call = CryptoHelper.createDataClient().create(LiveChatApi.class).getChatHistoryList(CryptoHelper.encryptAes(""));
            LoadingDialog.showLoadingDialog(this);

            call.enqueue(new Callback(){
                @Override
                public void onResponse(Call itemsCall, Response response) {
                    try{
                        JSONObject jso  = new JSONObject(((ResponseBody) response.body()).string());

                        // When the helper reports an error response the method returns here, but
                        // the finally block still resets loading and closes the dialog.
                        if (PlayerViewUtil.handleErrorResponse(jso)) return;

                        JSONArray ja    = jso.getJSONArray("l0");

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject item = ja.getJSONObject(i);
                            LiveChatHisListActivity.this.list.add(item);
                        }

                        // The list was cleared before the request, so its size here equals the
                        // length of the "l0" array.
                        if (LiveChatHisListActivity.this.list.size() == 0) {
                            final Toast toast = Toast.makeText(LiveChatHisListActivity.this, LiveChatHisListActivity.this.getString(R.string.livechat21), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        adapter.notifyDataSetChanged();

                    }catch (Exception e){
                        // A null body, a missing "l0" key or malformed JSON all end here and are
                        // reported as a network error; notifyDataSetChanged is then skipped.
                        PlayerViewUtil.showNetworkError();
                        Log.e("error", Log.getStackTraceString(e));
                    }finally {
                        loading = false;
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call itemsCall, Throwable t) {
                    // Mirrors the finally block in onResponse so a failed call does not leave
                    // loading stuck at true or the dialog open.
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
