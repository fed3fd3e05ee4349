package com.jalrenix.fo4book.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.PlayerApi;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.util.AppConstants;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two players side by side (extras "spid1", "spid2"; optional "str1", "str2" grades and a
 * "position" to rate both at): name, season, OVR and the 34 attributes, coloured by value. A
 * logged-in user votes here for the better of the two at that position (the first player's main
 * position when none is given); PlayerVoteFragment lists the votes.
 */
public class CompareActivity extends BaseActivity {
    String spid1;
    String spid2;
    int str1;
    int str2;
    int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);
        initAds2();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.compare00));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spid1 = getIntent().getStringExtra("spid1");
        spid2 = getIntent().getStringExtra("spid2");
        str1 = getIntent().getIntExtra("str1", 1);
        str2 = getIntent().getIntExtra("str2", 1);
        position = getIntent().getIntExtra("position", -1);
        loadPlayers();
    }

    private void loadPlayers() {
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class)
                .getPlayerInfoList(CryptoHelper.encryptAes(spid1 + ":" + spid2));
        LoadingDialog.showLoadingDialog(this);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    if (PlayerViewUtil.handleErrorResponse(result)) {
                        return;
                    }
                    JSONArray rows = result.getJSONArray("r0");
                    PlayerInfo player1 = null;
                    PlayerInfo player2 = null;
                    for (int i = 0; i < rows.length(); i++) {
                        PlayerInfo p = new PlayerInfo(rows.getJSONObject(i));
                        if (p.getSpid().equals(spid1)) player1 = p;
                        if (p.getSpid().equals(spid2)) player2 = p;
                    }
                    if (player1 == null || player2 == null) {
                        PlayerViewUtil.showNetworkError();
                        return;
                    }
                    showPlayers(player1, player2);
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
        });
    }

    private static int[] attributes(PlayerInfo p) {
        return new int[]{p.getOvr(), p.getSprintSpeed(), p.getAcceleration(), p.getFinishing(), p.getShotPower(),
                p.getLongShots(), p.getPositioning(), p.getVolleys(), p.getPenalties(), p.getShortPassing(),
                p.getVision(), p.getCrossing(), p.getLongPassing(), p.getFreeKickAccuracy(), p.getCurve(),
                p.getDribbling(), p.getBallControl(), p.getAgility(), p.getBalance(), p.getReactions(),
                p.getMarking(), p.getStandingTackle(), p.getInterceptions(), p.getHeadingAccuracy(),
                p.getSlidingTackle(), p.getStrength(), p.getStamina(), p.getAggression(), p.getJumping(),
                p.getComposure(), p.getGkDiving(), p.getGkHandling(), p.getGkKicking(), p.getGkReflexes(),
                p.getGkPositioning()};
    }

    private void vote(String spid, String cspid, int str, int cstr, int positionId) {
        if (!AppPreferences.isLoggedIn()) {
            PlayerViewUtil.showToast(getString(R.string.comm05));
            return;
        }
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(PlayerApi.class)
                .regPlayerVote(CryptoHelper.encryptAes(spid), cspid, str + "", cstr + "", positionId + "",
                        AppPreferences.getKakaoUserId(), PlayerViewUtil.getAndroidId(this));
        LoadingDialog.showLoadingDialog(this);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    if (!PlayerViewUtil.handleErrorResponse(result)) {
                        PlayerViewUtil.showToast(getString(R.string.compare04));
                    }
                } catch (Exception e) {
                    PlayerViewUtil.showNetworkError();
                } finally {
                    LoadingDialog.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
                LoadingDialog.dismissLoadingDialog();
            }
        });
    }

    private void showPlayers(PlayerInfo player1, PlayerInfo player2) {
        int votePosition = position >= 0 ? position : Integer.parseInt(player1.getPrimaryPosition());
        findViewById(R.id.btn_vote1).setOnClickListener(v -> vote(spid1, spid2, str1, str2, votePosition));
        findViewById(R.id.btn_vote2).setOnClickListener(v -> vote(spid2, spid1, str2, str1, votePosition));
        ((TextView) findViewById(R.id.name1)).setText(player1.getPlayerName());
        ((TextView) findViewById(R.id.name2)).setText(player2.getPlayerName());
        Picasso.get().load(getString(R.string.season_url, player1.getSeasonId())).into((ImageView) findViewById(R.id.season1));
        Picasso.get().load(getString(R.string.season_url, player2.getSeasonId())).into((ImageView) findViewById(R.id.season2));
        TextView rating = findViewById(R.id.positionRating);
        if (position >= 0) {
            rating.setText(TextUtils.concat(PlayerViewUtil.buildPositionSpan(player1, position, str1, 0),
                    " : ", PlayerViewUtil.buildPositionSpan(player2, position, str2, 0)));
            rating.setVisibility(View.VISIBLE);
        }

        String[] labels = AppConstants.getAttributeNames(this);
        int[] values1 = attributes(player1);
        int[] values2 = attributes(player2);
        LinearLayout rows = findViewById(R.id.compareRows);
        rows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < values1.length; i++) {
            View row = inflater.inflate(R.layout.item_compare, rows, false);
            ((TextView) row.findViewById(R.id.label)).setText(i == 0 ? getString(R.string.compare_ovr) : labels[i]);
            PlayerViewUtil.applyPlayerStatViewAlt(values1[i], str1, (TextView) row.findViewById(R.id.value1));
            PlayerViewUtil.applyPlayerStatViewAlt(values2[i], str2, (TextView) row.findViewById(R.id.value2));
            rows.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
