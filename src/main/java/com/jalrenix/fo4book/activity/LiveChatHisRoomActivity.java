/*
 * Shows the saved chat of one fixture: a header built from Intent extras (date, team names and
 * logos, city, stadium) and, below it, the messages fetched from the server. setupViews reads the
 * extras, fills the header, creates the message list and adapter, and calls loadMessages.
 * loadMessages turns each JSON item into a ChatMessageVo, drops or rewrites "N"-flagged items
 * according to a stored preference, then decides which messages show their time and user name
 * before refreshing the adapter. There is no loading flag here, so each call to loadMessages sends
 * a new request.
 */
package com.jalrenix.fo4book.activity;

import com.jalrenix.fo4book.adapter.ChatMessageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.LiveChatApi;

import okhttp3.ResponseBody;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.data.ChatMessageVo;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;

import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveChatHisRoomActivity extends BaseActivity {

    Toolbar toolbar;

    private FastScrollRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Read from the "fixture" extra and sent, encrypted, as the request argument.
     */
    String fixtureId                    = "";
    /**
     * Filled only in loadMessages; the adapter is built on this same list.
     */
    private List messages               = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livechathisroom);
        initAds2();

        setupViews();
    }

    private void setupViews(){

        final Intent intent = getIntent();
        fixtureId           = intent.getStringExtra("fixture");
        String dt           = intent.getStringExtra("dt");

        String homeName     = intent.getStringExtra("homename");
        String awayName     = intent.getStringExtra("awayname");
        String homeLogo     = intent.getStringExtra("homelogo");
        String awayLogo     = intent.getStringExtra("awaylogo");
        String city         = intent.getStringExtra("city");
        String statium      = intent.getStringExtra("statium");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.livechat18));

        // Without a fixture there is nothing to request, so a toast is shown and setup stops
        // before the action bar, the header and the list are set up; loadMessages is never called.
        if (StringUtil.isBlank(fixtureId)){
            PlayerViewUtil.showToast(getString(R.string.livechat03));
            return;
        }

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        final TextView         dtTv                    = findViewById(R.id.dt);
        final ImageView     homeLogoImg             = findViewById(R.id.home_logo);
        final TextView         homeNameTv              = findViewById(R.id.home_name);

        final ImageView     awayLogoImg             = findViewById(R.id.away_logo);
        final TextView         awayNameTv              = findViewById(R.id.away_name);

        final TextView         cityTv                  = findViewById(R.id.city);
        final TextView         statiumTv               = findViewById(R.id.statium);

        ((LinearLayout)dtTv.getParent()).setBackgroundColor(PlayerViewUtil.getColorCompat(this, android.R.color.black));

        dtTv.setText(dt);
        // Picasso shows the grey shield placeholder while each logo loads.
        Picasso.get().load(homeLogo).placeholder(R.drawable.ic_shield_gray).into(homeLogoImg);
        Picasso.get().load(awayLogo).placeholder(R.drawable.ic_shield_gray).into(awayLogoImg);

        homeNameTv.setText(homeName);
        awayNameTv.setText(awayName);

        cityTv.setText(city);
        statiumTv.setText(statium);


        messages = new ArrayList<>();
        adapter  = new ChatMessageAdapter(this, (ArrayList)messages);

        recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        loadMessages();

    }

    public void loadMessages() {

        // The stored setting is sent with the request and is read again for each item during
        // parsing.
        final String enterMsgOn = AppPreferences.getPref("livechatEntermsgOn");

        final Call<ResponseBody> call = CryptoHelper.createDataClient().create(LiveChatApi.class).getChatHistoryMessages(CryptoHelper.encryptAes(fixtureId), enterMsgOn);

        LoadingDialog.showLoadingDialog(this);

        call.enqueue(new Callback(){

            @Override
            public void onResponse(Call itemsCall, Response response) {

                try{

                    JSONObject jso = new JSONObject(((ResponseBody) response.body()).string());

                    if (PlayerViewUtil.handleErrorResponse(jso)) return;

                    JSONArray ja = jso.getJSONArray("l0");

                    for (int i=0; i < ja.length(); i++) {
                        JSONObject item = ja.getJSONObject(i);
                        ChatMessageVo msg = new ChatMessageVo();
                        // Keys r6, r0, r1 and r2 are required: an item missing one throws, and the
                        // whole load ends in the catch block. r3 to r5 are optional and become
                        // null when absent.
                        msg.setKey(item.getString("r6"));
                        msg.setUserid(item.getString("r0"));
                        msg.setUsername(item.getString("r1"));
                        msg.setTimestamp(item.getLong("r2"));
                        // The displayed time is derived from the timestamp here; the grouping pass
                        // below compares these strings, so two messages count as the same time
                        // whenever they format alike.
                        msg.setDt(PlayerViewUtil.formatTime((Long) msg.getTimestamp()));
                        msg.setMessage(item.has("r3") ? item.getString("r3") : null);
                        msg.setFlag(item.has("r4") ? item.getString("r4") : null);
                        msg.setOnline(item.has("r5") ? item.getString("r5") : null);

                        // An item flagged "N" carries no text of its own. It is skipped when the
                        // livechatEntermsgOn preference is "N"; otherwise its message becomes one
                        // of two strings with the user name, chosen by whether r5 is "Y".
                        if ("N".equals(msg.getFlag())){
                            if ("N".equals(AppPreferences.getPref("livechatEntermsgOn"))) continue;
                            msg.setMessage("Y".equals(msg.getOnline()) ? getString(R.string.livechat06, msg.getUsername()) : getString(R.string.livechat07, msg.getUsername()));
                        }

                        LiveChatHisRoomActivity.this.messages.add(msg);
                    }

                    // With fewer than two messages there is no neighbour to compare, so every
                    // visibility flag keeps its default.
                    if (LiveChatHisRoomActivity.this.messages.isEmpty() || LiveChatHisRoomActivity.this.messages.size() < 2){

                    }else{
                        // Show time and user name only where they change between neighbouring messages
                        for (int i= LiveChatHisRoomActivity.this.messages.size() - 1; i >= 1; i--){
                            // The walk goes from the last pair back to the first, so a later
                            // iteration can overwrite a message's name flag set earlier. Example
                            // with A and B at 10:00 and C at 10:01, all from one user: at i=2, B
                            // shows its time and C shows its name and time; at i=1, A hides its
                            // time, A shows its name and B hides its name. Result: A shows only
                            // its name, B only its time, C both.
                            final ChatMessageVo prevMsg = (ChatMessageVo)LiveChatHisRoomActivity.this.messages.get(i - 1);
                            final ChatMessageVo msg     = (ChatMessageVo)LiveChatHisRoomActivity.this.messages.get(i);

                            // When the earlier neighbour is flagged "N", the pair is skipped and
                            // this step changes neither message's flags.
                            if ("N".equals(prevMsg.getFlag())) continue;

                            if (!prevMsg.getDt().equals(msg.getDt())){
                                prevMsg.setDtVisible(true);
                                msg.setUsernameVisible(true);
                                // Only the last message gets its time turned on here, because no
                                // later iteration will treat it as prevMsg.
                                if (LiveChatHisRoomActivity.this.messages.size() - 1 == i) msg.setDtVisible(true);
                            }else if (prevMsg.getDt().equals(msg.getDt()) && prevMsg.getUsername().equals(msg.getUsername())){

                                // For the same time and the same user, the earlier message hides
                                // its time unless the later one is flagged "N". A pair with the
                                // same time but different users matches neither branch and keeps
                                // its current flags.
                                if ("N".equals(msg.getFlag())) prevMsg.setDtVisible(true);
                                else                           prevMsg.setDtVisible(false);

                                prevMsg.setUsernameVisible(true);
                                msg.setUsernameVisible(false);
                            }

                        }

                    }

                    // An empty result, either from no items or from every item being skipped, is
                    // reported with a centred toast.
                    if (LiveChatHisRoomActivity.this.messages.size() == 0) {
                        final Toast toast = Toast.makeText(LiveChatHisRoomActivity.this, LiveChatHisRoomActivity.this.getString(R.string.livechat20), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    adapter.notifyDataSetChanged();

                }catch (Exception e){
                    // A parse error, including an item missing a required key, is reported as a
                    // network error, and notifyDataSetChanged is skipped.
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                }finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call itemsCall, Throwable t) {
                // Closes the dialog opened before the call; the list stays unchanged.
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
