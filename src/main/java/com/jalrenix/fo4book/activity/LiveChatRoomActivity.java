/*
 * Runs the live chat room for one match: it shows a match header with lineups fetched over HTTP
 * and streams messages and presence from Firebase Realtime Database. onCreate calls initViews,
 * which builds the room references under "livechat/fixture_<id>", wires the views and calls
 * loadMatchInfo. When that request succeeds, it writes this client's presence with
 * setUserOnline("Y") and then starts observeChatMessages and observeUsers. The listeners share
 * chatMessages with the adapter and keep sets of connection keys and online user ids. The flags
 * historyLoading, joinPending and sendEnabled control when sending is allowed and when removals
 * are applied. onDestroy marks this client offline and detaches every listener.
 */
package com.jalrenix.fo4book.activity;

import com.jalrenix.fo4book.adapter.ChatMessageAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.LiveChatApi;

import okhttp3.ResponseBody;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.data.ChatMessageVo;
import com.jalrenix.fo4book.helper.fastscroller.FastScrollRecyclerView;
import com.squareup.picasso.Picasso;

import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.KeyboardHelper;
import com.jalrenix.fo4book.util.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Depends on the intent extras "fixture" (room id) and "title" (toolbar title). Without a fixture
 * id the screen shows a toast and builds no database references.
 */
public class LiveChatRoomActivity extends BaseActivity {

    private KeyboardHelper.Listener keyboardListener;
    private KeyboardHelper keyboardHelper;
    Toolbar toolbar;

    /**
     * Set before the match request and never reset, so each activity instance sends the request at
     * most once.
     */
    boolean requestInFlight = false;
    /**
     * Read from the intent extra "fixture". It is used both in the database paths and,
     * AES-encrypted, in the match request.
     */
    String fixtureId = "";
    private FastScrollRecyclerView messageList;
    RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter messageAdapter;
    private EditText messageInput;
    private DrawerLayout drawerLayout;
    private DatabaseReference messagesRef = null;
    private DatabaseReference usersRef = null;
    private DatabaseReference usersConnectRef = null;
    private DatabaseReference banUserRef = null;
    /**
     * The same list instance is handed to ChatMessageAdapter. Adding or removing items here and
     * then calling notifyDataSetChanged is how the screen is refreshed. It holds ChatMessageVo
     * items.
     */
    private List chatMessages = null;
    /**
     * Distinct user ids that have at least one connection reported online. Its size is the figure
     * shown in userCountText.
     */
    private Set onlineUserIds = null;
    /**
     * Every UsersConnect child key seen so far, online or not. Its size is the figure shown in
     * totalUserCountText.
     */
    private Set connectedKeys = null;
    /**
     * Maps a connection key to its user id for online connections. It lets a user with several
     * connections stay counted until the last one goes away.
     */
    private final Map<String, String> onlineConnections = new HashMap<>();
    private Query usersConnectQuery = null;
    private Query messagesQuery = null;
    private Query banUserQuery = null;
    private ChildEventListener usersConnectListener = null;
    private ChildEventListener messagesListener = null;
    private ChildEventListener banUserListener = null;

    /**
     * Starts as a generated placeholder in initViews and is replaced by the server's "n0" value
     * after the match request. setUserOnline and each sent message copy it.
     */
    private String username = "";
    /**
     * Push key of this client's own UsersConnect entry. It is assigned in setUserOnline("Y"),
     * matched in observeUsers, and removed on exit.
     */
    private String myConnectKey = "";
    private TextView myUsernameText;
    private TextView userCountText;
    private TextView totalUserCountText;
    Switch enterMessageSwitch;

    private ImageView leagueLogo;
    private TextView leagueName;
    private TextView descText;
    private ImageView homeLogo;
    private TextView homeName;
    private LinearLayout homeLineupLayout;
    private ImageView awayLogo;
    private TextView awayName;
    private LinearLayout awayLineupLayout;
    private LinearLayout noticeLayout;
    private TextView noticeSummary;
    private TextView noticeContent;
    private ImageView noticeArrow;
    FloatingActionButton scrollDownButton;
    LinearLayout addedMessageLayout;
    TextView addedMessageText;
    RecyclerView.OnScrollListener scrollListener = null;
    /**
     * Server timestamp of this client's own connect entry. Other entries at or after it count as
     * live arrivals and get an enter notice.
     */
    private long lastTimestamp = 0L;
    /**
     * The "status" value of this user's entry in livechat_banuser, or "" when there is none.
     * Sending is refused for "B", "S" and "L".
     */
    private String banStatus = "";
    /**
     * Stays true until this client's own connect entry comes back from the database. While true,
     * sending is ignored and entries delivered earlier produce no enter or leave notice.
     */
    private boolean historyLoading = true;
    private boolean joinPending = true;

    /**
     * Cleared at the start of onSendClick. It is restored at the end of that method for rejected
     * sends, or in onSendMessageComplete after a push, so only one send is in flight at a time.
     */
    boolean sendEnabled = true;

    // 팀라인업 가져오기
    private void loadMatchInfo() {
        // Parse errors, missing JSON keys or an empty body all fall into the catch, which shows
        // the generic network error. The finally block always dismisses the loading dialog.
        if (!requestInFlight) {
            requestInFlight = true;
            LiveChatApi api = CryptoHelper.createDataClient().create(LiveChatApi.class);
            // The fixture id is sent encrypted with CryptoHelper.encryptAes, together with the
            // user id.
            Call<ResponseBody> call = api.getLiveChat(CryptoHelper.encryptAes(this.fixtureId), AppPreferences.getKakaoUserId());
            LoadingDialog.showLoadingDialog(this);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        // The room is populated only when handleErrorResponse returns false.
                        if (!PlayerViewUtil.handleErrorResponse(obj)) {
                            JSONObject match = obj.getJSONObject("r0");
                            JSONArray teamArray = obj.getJSONArray("l0");
                            String notice = obj.getString("n1");
                            // A blank notice hides the whole notice bar. Otherwise the same text
                            // goes into both the collapsed summary and the expandable content.
                            if (!StringUtil.isBlank(notice)) {
                                noticeSummary.setText(notice);
                                noticeContent.setText(notice);
                                noticeLayout.setVisibility(View.VISIBLE);
                            } else {
                                noticeLayout.setVisibility(View.GONE);
                            }
                            // Replaces the placeholder name from initViews. It must run before
                            // setUserOnline, which copies username into the presence record.
                            if(AppPreferences.isLoggedIn()) {
                                username = obj.getString("n0");
                                myUsernameText.setText(username);
                                myUsernameText.setOnClickListener(v -> openUserProfile(v));
                            }

                            // setUserOnline assigns myConnectKey synchronously from
                            // push().getKey(). That key is therefore already set when observeUsers
                            // starts comparing incoming keys against it.
                            setUserOnline("Y");
                            observeChatMessages();
                            observeUsers();
                            String matchDate = match.getString("r0");
                            String matchTime = match.getString("r1");
                            String matchWeek = match.getString("r2");
                            String leagueNameTxt = match.getString("r3");
                            String leagueLogoTxt = match.getString("r4");
                            String homeClubNameTxt = match.getString("r5");
                            String homeLogoTxt = match.getString("r6");
                            String awayClubNameTxt = match.getString("r7");
                            String awayLogoTxt = match.getString("r8");

                            leagueName.setText(leagueNameTxt);
                            Picasso.get().load(leagueLogoTxt).placeholder(R.drawable.round_help_white_24).into(leagueLogo);
                            descText.setText(getString(R.string.livechat13, matchDate, matchTime, matchWeek));
                            homeName.setText(homeClubNameTxt);
                            Picasso.get().load(homeLogoTxt).placeholder(R.drawable.ic_shield).into(homeLogo);
                            awayName.setText(awayClubNameTxt);
                            Picasso.get().load(awayLogoTxt).placeholder(R.drawable.ic_shield).into(awayLogo);

                            String playerName = "";
                            String homeAway = "";
                            String inout = "";
                            String inPlayer = "";
                            TextView tv;
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Each lineup entry becomes one inflated TextView, added to the home
                            // column when "r1" is "H" and to the away column otherwise.
                            for (int idx = 0; idx < teamArray.length(); idx++) {
                                tv = (TextView) inflater.inflate(R.layout.item_livechatlineup, null);
                                JSONObject lineupObj = teamArray.getJSONObject(idx);

                                homeAway = lineupObj.getString("r1");
                                inout = lineupObj.getString("r2");
                                playerName = lineupObj.getString("r3");
                                inPlayer = lineupObj.getString("r4");

                                // For "F" and "C" the label comes from a format string filled with
                                // "r4" and drawn in the point colour. Any other value joins "r3"
                                // and "r4" with a space, and "B" additionally turns the text grey.
                                if("F".equals(inout)) {
                                    playerName = getString(R.string.livechat15, inPlayer);
                                    tv.setTextColor(PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.point1));
                                } else if("C".equals(inout) ) {
                                    playerName = getString(R.string.livechat14, inPlayer);
                                    tv.setTextColor(PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.point1));
                                } else {
                                    playerName = playerName +" "+inPlayer;
                                    if("B".equals(inout)) {
                                        tv.setTextColor(PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.gray06));
                                    }
                                }

                                tv.setText(playerName);
                                if ("H".equals(homeAway)) {
                                    homeLineupLayout.addView(tv);
                                } else {
                                    awayLineupLayout.addView(tv);
                                }
                            }
                        }
                    } catch (Exception e) {
                        PlayerViewUtil.showNetworkError();
                        Log.e("error", Log.getStackTraceString(e));
                    } finally {
                        LoadingDialog.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    PlayerViewUtil.showNetworkError();
                    LoadingDialog.dismissLoadingDialog();
                }

                // The view argument is unused. The dialog always shows the signed-in user's own
                // info.
                private void openUserProfile(View view) {
                    PlayerViewUtil.showUserInfoDialog(LiveChatRoomActivity.this, AppPreferences.getKakaoUserId());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livechatroom);
        initAds2();
        initViews();
        // Makes the window resize when the soft keyboard opens, so the input bar stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // When KeyboardHelper reports an offset, the message list scrolls by that amount so the
        // same messages stay in view.
        keyboardListener = new KeyboardHelper.Listener() {
            @Override
            public void onKeyboardScroll(int scrollOffset) {
                messageList.scrollBy(0, scrollOffset);
            }

            @Override
            public void hide() {
            }
        };
        keyboardHelper = new KeyboardHelper(getWindow(), keyboardListener);
        // The screen stays on unless the "livechatScreenOn" preference is exactly "N"; a missing
        // value counts as on.
        if (!"N".equals(AppPreferences.getPref("livechatScreenOn"))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_livechatroom, menu);
        return true;
    }

    private void initViews() {
        Intent intent = getIntent();
        this.fixtureId = intent.getStringExtra("fixture");
        String subtitle = intent.getStringExtra("title");

        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(subtitle);
        // Returning here means no database references are created and loadMatchInfo never runs.
        // The null checks in onDestroy rely on this.
        if (StringUtil.isBlank(this.fixtureId)) {
            PlayerViewUtil.showToast(getString(R.string.livechat03));
            return;
        } else {
            setSupportActionBar(this.toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String liveChatRoom = "livechat/fixture_" + fixtureId;
        this.messagesRef = FirebaseDatabase.getInstance().getReference(liveChatRoom + "/Messages");
        this.usersRef = FirebaseDatabase.getInstance().getReference(liveChatRoom + "/Users");
        this.usersConnectRef = FirebaseDatabase.getInstance().getReference(liveChatRoom + "/UsersConnect");
        // The ban list is global, not per room, so one entry applies in every fixture's chat.
        this.banUserRef = FirebaseDatabase.getInstance().getReference("/livechat_banuser");
        this.chatMessages = new ArrayList();
        this.messageAdapter = new ChatMessageAdapter(this, this.chatMessages);
        this.onlineUserIds = new HashSet();
        this.connectedKeys = new HashSet();

        this.messageList = findViewById(R.id.mRecyclerView);
        this.layoutManager = new LinearLayoutManager(this);
        this.messageList.setLayoutManager(this.layoutManager);
        this.messageList.setAdapter(this.messageAdapter);

        this.messageInput = findViewById(R.id.message);
        RelativeLayout sendBtn = findViewById(R.id.btn_send);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.myUsernameText = findViewById(R.id.myUsername);
        this.userCountText = findViewById(R.id.userCount);
        this.totalUserCountText = findViewById(R.id.totalUserCount);
        this.enterMessageSwitch = findViewById(R.id.livechat_entermsgoff);
        this.leagueLogo = findViewById(R.id.league_logo);
        this.leagueName = findViewById(R.id.league_name);
        this.descText = findViewById(R.id.desc);
        this.homeLogo = findViewById(R.id.home_logo);
        this.homeName = findViewById(R.id.home_name);
        this.homeLineupLayout = findViewById(R.id.homeLineupLayout);
        this.awayLogo = findViewById(R.id.away_logo);
        this.awayName = findViewById(R.id.away_name);
        this.awayLineupLayout = findViewById(R.id.awayLineupLayout);
        this.noticeLayout = findViewById(R.id.noticeLayout);
        this.noticeSummary = findViewById(R.id.notice_summary);
        this.noticeContent = findViewById(R.id.notice_cont);
        this.noticeArrow = findViewById(R.id.ic_arrow);
        this.scrollDownButton = findViewById(R.id.scroll_down);
        this.addedMessageLayout = findViewById(R.id.added_mesage_layout);
        this.addedMessageText =  findViewById(R.id.added_message);

        // Lock mode 1 is LOCK_MODE_LOCKED_CLOSED, which stops the drawer being swiped open. The
        // menu item still opens it through openDrawer.
        this.drawerLayout.setDrawerLockMode(1);
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }

            @Override
            public void onDrawerOpened(View arg0) {
                LiveChatRoomActivity.this.hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View arg0) {
            }
        });

        if(AppPreferences.isLoggedIn()) {
            String time = String.valueOf(new Date().getTime());
            // The placeholder uses the last seven digits of the current time in milliseconds. For
            // example, a time string of "9876543210987" yields "3210987".
            this.username = getString(R.string.livechat05,  time.substring(time.length() - 7));
            this.myUsernameText.setText(this.username);
        }

        sendBtn.setOnClickListener(v -> onSendClick(v));
        this.noticeLayout.setOnClickListener(v -> onNoticeToggleClick(v));
        // The switch is set before its listener is attached, so restoring the saved state does not
        // write the preference again. The switch starts on unless the saved value is "N".
        if (!"N".equals(AppPreferences.getPref("livechatEntermsgOn"))) {
            this.enterMessageSwitch.setChecked(true);
        }

        this.enterMessageSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveEnterMessageSetting(buttonView, isChecked));
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int totalItemCount = LiveChatRoomActivity.this.layoutManager.getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) LiveChatRoomActivity.this.layoutManager).findLastVisibleItemPosition();
                // With no items or no visible item, the button is shown.
                if (totalItemCount <= 0 || lastVisibleItem == RecyclerView.NO_POSITION) {
                    LiveChatRoomActivity.this.scrollDownButton.setVisibility(View.VISIBLE);
                } else if (totalItemCount - 2 <= lastVisibleItem) {
                    LiveChatRoomActivity.this.scrollDownButton.setVisibility(View.GONE);
                    LiveChatRoomActivity.this.addedMessageLayout.setVisibility(View.GONE);
                } else {
                    LiveChatRoomActivity.this.scrollDownButton.setVisibility(View.VISIBLE);
                }

                super.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        };
        this.messageList.addOnScrollListener(this.scrollListener);
        this.scrollDownButton.setOnClickListener(v -> onScrollDownClick(v));
        this.addedMessageLayout.setOnClickListener(v -> onAddedMessageClick(v));

        // Called last because its callback writes into the views bound above.
        loadMatchInfo();
    }

    private void observeUsers() {
        // The query is ordered by the server timestamp that setUserOnline writes.
        this.usersConnectQuery = this.usersConnectRef.orderByChild("timestamp");
        this.usersConnectListener = this.usersConnectQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                String connectKey = dataSnapshot.getKey();
                ChatMessageVo vo = dataSnapshot.getValue(ChatMessageVo.class);
                // When this client's own entry arrives, history loading ends and its server
                // timestamp becomes the cut-off for enter notices. historyLoading is still true
                // for entries delivered before it, so those give no enter notice.
                if (connectKey.equals(LiveChatRoomActivity.this.myConnectKey)) {
                    LiveChatRoomActivity.this.historyLoading = false;
                    if (vo != null && vo.getTimestamp() != null) {
                        LiveChatRoomActivity.this.lastTimestamp = (long)vo.getTimestamp();
                    }
                }

                // Set.add returns false for a key already seen, so a repeated delivery leaves the
                // total unchanged.
                if (LiveChatRoomActivity.this.connectedKeys.add(connectKey)) {
                    LiveChatRoomActivity.this.totalUserCountText.setText(getString(R.string.livechat10, "" + LiveChatRoomActivity.this.connectedKeys.size()));
                }
                if ("Y".equals(vo.getOnline())) {
                    vo.setKey(dataSnapshot.getKey());
                    LiveChatRoomActivity.this.onlineConnections.put(connectKey, vo.getUserid());
                    // A second online connection of the same user adds nothing to the set, so the
                    // user is counted once.
                    if (LiveChatRoomActivity.this.onlineUserIds.add(vo.getUserid())) {
                        LiveChatRoomActivity.this.userCountText.setText(getString(R.string.livechat09, "" + LiveChatRoomActivity.this.onlineUserIds.size()));
                    }
                    // A notice is shown only after history loading has ended and only for entries
                    // stamped at or after this client's own join.
                    if(vo.getTimestamp() != null && !LiveChatRoomActivity.this.historyLoading && LiveChatRoomActivity.this.lastTimestamp <= (long)vo.getTimestamp() ) {
                        LiveChatRoomActivity.this.showEnterNotice(vo);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                String connectKey = dataSnapshot.getKey();
                // A changed entry whose online value is "Y" is added to both maps, possibly
                // raising the user count. Any other value leaves the sets as they are.
                if (LiveChatRoomActivity.this.connectedKeys.add(connectKey)) {
                    LiveChatRoomActivity.this.totalUserCountText.setText(getString(R.string.livechat10, "" + LiveChatRoomActivity.this.connectedKeys.size()));
                }
                ChatMessageVo vo = dataSnapshot.getValue(ChatMessageVo.class);
                if ("Y".equals(vo.getOnline())) {
                    LiveChatRoomActivity.this.onlineConnections.put(connectKey, vo.getUserid());
                }
                if ("Y".equals(vo.getOnline()) && LiveChatRoomActivity.this.onlineUserIds.add(vo.getUserid())) {
                    LiveChatRoomActivity.this.userCountText.setText(getString(R.string.livechat09, "" + LiveChatRoomActivity.this.onlineUserIds.size()));
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                String connectKey = dataSnapshot.getKey();
                // Removing a key lowers the total count only if the key had been seen.
                if (LiveChatRoomActivity.this.connectedKeys.remove(connectKey)) {
                    LiveChatRoomActivity.this.totalUserCountText.setText(getString(R.string.livechat10, "" + LiveChatRoomActivity.this.connectedKeys.size()));
                }
                ChatMessageVo vo = dataSnapshot.getValue(ChatMessageVo.class);
                if ("Y".equals(vo.getOnline())) {
                    vo.setKey(dataSnapshot.getKey());
                    LiveChatRoomActivity.this.onlineConnections.remove(connectKey);
                    // The user drops out of the online count only when no other connection still
                    // maps to that id. For example, if user u1 has keys k1 and k2, removing k1
                    // keeps u1 because k2 still maps to it; removing k2 then removes u1 and the
                    // count drops.
                    if (!LiveChatRoomActivity.this.onlineConnections.containsValue(vo.getUserid()) && LiveChatRoomActivity.this.onlineUserIds.remove(vo.getUserid())) {
                        LiveChatRoomActivity.this.userCountText.setText(getString(R.string.livechat09, "" + LiveChatRoomActivity.this.onlineUserIds.size()));
                    }
                    if(!LiveChatRoomActivity.this.historyLoading) {
                        // Setting online to "N" makes showEnterNotice pick the leave text instead
                        // of the enter text.
                        vo.setOnline("N");
                        LiveChatRoomActivity.this.showEnterNotice(vo);
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        if(AppPreferences.isLoggedIn()) {
            // Watches only the ban entries whose "userid" equals this user's id. Guests get no ban
            // listener, and banStatus stays "".
            this.banUserQuery = this.banUserRef.orderByChild("userid").equalTo(AppPreferences.getKakaoUserId());
            this.banUserListener = this.banUserQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.d("debug", "banUserRef onChildAdded");
                    Map<String, Object> values = dataSnapshot.getValue(new GenericTypeIndicator<Map<String, Object>>() {
                    });
                    if (values != null && values.containsKey("status")) {
                        // Objects.requireNonNull throws if "status" is present but mapped to null.
                        LiveChatRoomActivity.this.banStatus = Objects.requireNonNull(values.get("status")).toString();
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.d("debug", "banUserRef onChildChanged");
                    Map<String, Object> values = dataSnapshot.getValue(new GenericTypeIndicator<Map<String, Object>>() {
                    });
                    if (values != null && values.containsKey("status")) {
                        LiveChatRoomActivity.this.banStatus = Objects.requireNonNull(values.get("status")).toString();
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Log.d("debug", "banUserRef onChildRemoved");
                    // Deleting the ban entry lifts the restriction immediately for the next send.
                    LiveChatRoomActivity.this.banStatus = "";
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Subscribes only to messages whose timestamp is at or after AppPreferences.getNow(), so messages
     * sent before that value are never loaded. Each kept message is appended to chatMessages,
     * which the adapter shares, and is then grouped with its predecessors.
     */
    private void observeChatMessages() {
        this.messagesQuery = this.messagesRef.orderByChild("timestamp").startAt(AppPreferences.getNow());
        this.messagesListener = this.messagesQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("debug", "onChildMoved()");
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("debug", "getChatMessages onChildAdded()");
                // A message whose key is already in the list, such as one delivered again, is
                // ignored.
                for(ChatMessageVo chatMessageVo : (List<ChatMessageVo>) LiveChatRoomActivity.this.chatMessages) {
                    if(chatMessageVo.getKey().equals(dataSnapshot.getKey())) {
                        return;
                    }
                }

                ChatMessageVo vo = dataSnapshot.getValue(ChatMessageVo.class);
                vo.setKey(dataSnapshot.getKey());
                // Messages flagged "N" are not added to the list.
                if (!"N".equals(vo.getFlag())) {
                    ChatMessageVo currentVo = null;
                    ChatMessageVo beforeVo = null;
                    // The formatted time string is what the grouping below compares, so messages
                    // that format to the same time count as the same time slot.
                    vo.setDt(PlayerViewUtil.formatTime((long)vo.getTimestamp()));
                    LiveChatRoomActivity.this.chatMessages.add(vo);
                    if (!LiveChatRoomActivity.this.chatMessages.isEmpty() && LiveChatRoomActivity.this.chatMessages.size() >= 2) {
                        // Walks backwards from the newest item. Each step compares a message with
                        // the one before it and stops at a different time, a different sender in
                        // the same slot, or an item flagged "N" such as an enter notice. Example:
                        // A at 10:01 "x", then A at 10:01 "y" hides x's time, shows x's name and
                        // hides y's name. Then B at 10:02 "z" differs in time, so y shows its
                        // time, z shows its name, and z, being newest, shows its time.
                        for(int idx=LiveChatRoomActivity.this.chatMessages.size() - 1; idx >= 1; idx--) {
                            beforeVo = (ChatMessageVo)LiveChatRoomActivity.this.chatMessages.get(idx-1);
                            currentVo = (ChatMessageVo)LiveChatRoomActivity.this.chatMessages.get(idx);
                            if("N".equals(beforeVo.getFlag())) {
                                break;
                            }
                            if(!beforeVo.getDt().equals(currentVo.getDt())) {
                                beforeVo.setDtVisible(true);
                                currentVo.setUsernameVisible(true);
                                if(LiveChatRoomActivity.this.chatMessages.size() - 1 == idx) {
                                    currentVo.setDtVisible(true);
                                }
                                break;
                            } else if (beforeVo.getDt().equals(currentVo.getDt()) && beforeVo.getUsername().equals(currentVo.getUsername())) {
                                beforeVo.setDtVisible(false);
                                beforeVo.setUsernameVisible(true);
                                currentVo.setUsernameVisible(false);
                            } else {
                                break;
                            }
                        }
                    }

                    LiveChatRoomActivity.this.messageAdapter.notifyDataSetChanged();
                    // At the bottom the list follows the new message. Otherwise the banner
                    // previews it: a 20-character message shows its first 15 characters followed
                    // by "..".
                    if(LiveChatRoomActivity.this.scrollDownButton.getVisibility() == View.GONE) {
                        LiveChatRoomActivity.this.messageList.scrollToPosition(LiveChatRoomActivity.this.chatMessages.size() - 1);
                    } else {
                        String addedMsg = vo.getMessage();
                        if(addedMsg.length() > 15) {
                            addedMsg = addedMsg.substring(0,15)+"..";
                        }
                        LiveChatRoomActivity.this.addedMessageText.setText(addedMsg);
                        LiveChatRoomActivity.this.addedMessageLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("debug", "getChatMessages onChildChanged()");
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("debug", "getChatMessages onChildRemoved() : "+dataSnapshot.getValue().toString());
                // Removals are ignored while joinPending is true. It is set to false once the join
                // write completes, or when a send fails.
                if(LiveChatRoomActivity.this.joinPending) {
                    return;
                }
                // The loop breaks right after the removal, so the iterator never advances over the
                // modified list.
                for(ChatMessageVo chatMessageVo : (List<ChatMessageVo>) LiveChatRoomActivity.this.chatMessages) {
                    if(chatMessageVo.getKey().equals(dataSnapshot.getKey())) {
                        LiveChatRoomActivity.this.chatMessages.remove(chatMessageVo);
                        break;
                    }
                }
                LiveChatRoomActivity.this.messageAdapter.notifyDataSetChanged();
                if(LiveChatRoomActivity.this.scrollDownButton.getVisibility() == View.GONE) {
                    LiveChatRoomActivity.this.messageList.scrollToPosition(LiveChatRoomActivity.this.chatMessages.size() - 1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Builds a presence record stamped with the server time. For a signed-in user it also appends
     * the record to Users as a log, for both joining and leaving. A guest's record carries only
     * the timestamp.
     */
    private void setUserOnline(String onlineStatus) {
        Log.d("debug", "joinUser(" + onlineStatus + ")");
        ChatMessageVo vo = new ChatMessageVo();
        vo.setTimestamp(ServerValue.TIMESTAMP);
        if(AppPreferences.isLoggedIn()) {
            vo.setUserid(AppPreferences.getKakaoUserId());
            vo.setOnline(onlineStatus);
            vo.setUsername(this.username);
            vo.setFlag("N");
            this.usersRef.push().setValue(vo);
        }

        // "Y" creates a new connection entry and reports through onJoinComplete. Any other status
        // deletes this client's own entry, and only if one was created.
        if("Y".equals(onlineStatus)) {
            this.myConnectKey = this.usersConnectRef.push().getKey();
            this.usersConnectRef.child(myConnectKey).setValue(vo, this::onJoinComplete);
        } else if(!StringUtil.isBlank(this.myConnectKey)) {
            this.usersConnectRef.child(this.myConnectKey).removeValue();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where initViews returned early and built no references.
        if (this.usersConnectRef != null) {
            // Deleting this client's connection lets other clients count it as gone and show the
            // leave notice.
            setUserOnline("N");
        }
        // Listeners are detached so no database callback reaches the destroyed activity.
        if (this.usersConnectListener != null) {
            this.usersConnectQuery.removeEventListener(this.usersConnectListener);
        }
        if (this.messagesListener != null) {
            this.messagesQuery.removeEventListener(this.messagesListener);
        }
        if (this.banUserListener != null) {
            this.banUserQuery.removeEventListener(this.banUserListener);
        }
        if(this.keyboardHelper != null) {
            this.keyboardHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Cancels the cooldown toast sooner than LENGTH_SHORT would.
     */
    private static void cancelToast(android.widget.Toast toast) {
        toast.cancel();
    }

    /**
     * Runs on both success and failure. Either way it clears the input, records the send time in
     * milliseconds under AppPreferences.lastSendTime, re-enables sending and scrolls to the end. A
     * failure also clears joinPending.
     */
    private void onSendMessageComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        if(databaseError != null) {
            Log.d("debug", "this.messageRef.push().setValue() : "+databaseError.getMessage());
            PlayerViewUtil.showToast(getString(R.string.livechat04));
            this.joinPending = false;
        }
        this.messageInput.setText("");
        long nowMS = Calendar.getInstance().getTime().getTime();
        AppPreferences.putPref(AppPreferences.lastSendTime, ""+nowMS);
        this.sendEnabled = true;
        this.messageList.scrollToPosition(this.chatMessages.size() - 1);
    }

    private void onSendClick(View view) {
        // Sending is ignored until this client's own presence entry has come back.
        if(this.historyLoading) return;
        if(this.sendEnabled) {
            // Cleared before the checks. Every rejected branch reaches the reset at the end, while
            // a successful push returns early and leaves it cleared until onSendMessageComplete.
            this.sendEnabled = false;
            if(!AppPreferences.isLoggedIn()) {
                PlayerViewUtil.showToast(getString(R.string.comm05));
            } else if("B".equals(this.banStatus)) {
                PlayerViewUtil.showToast(getString(R.string.comm36));
            } else if("S".equals(this.banStatus)) {
                PlayerViewUtil.showToast(getString(R.string.comm17));
            } else if("L".equals(this.banStatus)) {

            } else if (StringUtil.isBlank(this.messageInput.getText().toString())){
                PlayerViewUtil.showToast(getString(R.string.pinfo52));
            } else if (PlayerViewUtil.checkBannedWords(this.messageInput.getText().toString(), false, this)) {
                long passedSeconds = PlayerViewUtil.getElapsedSeconds();
                // The cooldown is 3 seconds. For example, 1 elapsed second shows a toast with 2
                // seconds remaining.
                if(passedSeconds >= 3) {
                    ChatMessageVo message = new ChatMessageVo();
                    message.setUserid(AppPreferences.getKakaoUserId());
                    message.setUsername(this.username);
                    message.setMessage(this.messageInput.getText().toString().trim());
                    // The server fills in the timestamp, which is the field the message query
                    // orders by and filters on.
                    message.setTimestamp(ServerValue.TIMESTAMP);
                    this.messagesRef.push().setValue(message, this::onSendMessageComplete);
                    return;
                }

                Toast toast = Toast.makeText(this, getString(R.string.comm18, ""+(3-passedSeconds)), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // A Handler created with no argument uses the current thread's looper, here the
                // main thread, and cancels the toast after 1.2 seconds.
                new Handler().postDelayed(() -> cancelToast(toast), 1200L);
            }

            this.sendEnabled = true;
        }
    }

    /**
     * Expands or collapses the full notice text and flips the arrow icon to match.
     */
    private void onNoticeToggleClick(View view) {
        if (this.noticeContent.getVisibility() == View.VISIBLE) {
            this.noticeContent.setVisibility(View.GONE);
            this.noticeArrow.setImageDrawable(getResources().getDrawable(R.drawable.round_expand_more_white_18));
        } else {
            this.noticeContent.setVisibility(View.VISIBLE);
            this.noticeArrow.setImageDrawable(getResources().getDrawable(R.drawable.round_expand_less_white_18));
        }
    }

    /**
     * Stores "Y" or "N". showEnterNotice reads this preference on every notice, so a change
     * applies immediately.
     */
    private static void saveEnterMessageSetting(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.putPref("livechatEntermsgOn", isChecked ? "Y" : "N");
    }

    /**
     * Jumps straight to the newest message.
     */
    private void onScrollDownClick(View view) {
        LiveChatRoomActivity.this.messageList.scrollToPosition(LiveChatRoomActivity.this.chatMessages.size() - 1);
    }

    private void onAddedMessageClick(View view) {
        LiveChatRoomActivity.this.messageList.scrollToPosition(LiveChatRoomActivity.this.chatMessages.size() - 1);
    }

    /**
     * joinPending is cleared whether or not the write failed, so message removals are applied from
     * then on.
     */
    private void onJoinComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        if(databaseError != null) {
            Log.d("debug", "joinUser this.userConnectRef.setValue() : "+databaseError.getMessage());
            PlayerViewUtil.showToast(getString(R.string.livechat04));
        }
        this.joinPending = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the toolbar Up button through the same drawer check and exit confirmation as
            // the Back key.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu) {
            // Opens the drawer from the end side, because swiping is locked. The call then falls
            // through to the superclass.
            this.drawerLayout.openDrawer(GravityCompat.END);
        }

        return super.onOptionsItemSelected(item);
    }

    private static void onExitCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onExitConfirm(DialogInterface dialog, int which) {
        LiveChatRoomActivity.this.finish();
        // Calls the superclass back behaviour directly so this class's override, which would show
        // the dialog again, is skipped.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it asks for confirmation before leaving the
        // room.
        if (LiveChatRoomActivity.this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            LiveChatRoomActivity.this.drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            // Masking with 0xffffff drops the alpha channel. For example, colour 0xFF3366CC
            // becomes "#3366cc" for the HTML font tag.
            String colorHex = "#"+Integer.toHexString(ContextCompat.getColor(App.getAppContext(), R.color.point1) & 0xffffff);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
            builder.setTitle(Html.fromHtml("<font color='" + colorHex + "'>"+ getString(R.string.comm29) +"</font>"));
            builder.setMessage(getString(R.string.livechat17));
            builder.setPositiveButton(getString(R.string.comm00), (dialog, which) -> onExitConfirm(dialog, which));
            builder.setNegativeButton(getString(R.string.comm01), (dialog, which) -> onExitCancel(dialog, which));
            builder.show();
        }
    }

    /**
     * Called when the drawer opens, so the keyboard does not stay over it.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(LiveChatRoomActivity.this.messageInput.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Appends without the deduplication or time grouping that chat messages get, and follows the
     * list only when it is already at the bottom.
     */
    private void addMessageToList(ChatMessageVo vo) {
        LiveChatRoomActivity.this.chatMessages.add(vo);
        LiveChatRoomActivity.this.messageAdapter.notifyDataSetChanged();
        if(LiveChatRoomActivity.this.scrollDownButton.getVisibility() == View.GONE) {
            LiveChatRoomActivity.this.messageList.scrollToPosition(LiveChatRoomActivity.this.chatMessages.size() - 1);
        }
    }

    private void showEnterNotice(ChatMessageVo vo) {
        // Skipped when the enter-message switch is off. Otherwise the message text is overwritten
        // with the enter or leave string for that username and added to the list after 500 ms.
        if (!"N".equals(AppPreferences.getPref("livechatEntermsgOn"))) {
            vo.setMessage("Y".equals(vo.getOnline()) ? getString(R.string.livechat06, vo.getUsername()) : getString(R.string.livechat07, vo.getUsername()));
            new Handler().postDelayed(() -> addMessageToList(vo), 500L);
        }

    }
}
