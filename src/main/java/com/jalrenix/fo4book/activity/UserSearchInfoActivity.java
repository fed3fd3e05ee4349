package com.jalrenix.fo4book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.PlayerStatPagerAdapter;
import com.jalrenix.fo4book.api.NexonApi;
import com.jalrenix.fo4book.api.RetrofitClientFactory;
import com.jalrenix.fo4book.cardmaker.UserSearchDealFragment;
import com.jalrenix.fo4book.cardmaker.UserSearchDivisionFragment;
import com.jalrenix.fo4book.cardmaker.UserSearchMatchFragment;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Looks up a game user by nickname (extra "nickname", or the search field) on the game's open
 * API, loads the match types, divisions, special divisions and player names the tabs read, and
 * hosts the division, match and trade tabs. Each tab starts loading once both it and the data
 * are ready.
 */
public class UserSearchInfoActivity extends BaseActivity {
    String accessId;
    JSONArray matchTypes;
    JSONArray divisions;
    JSONArray specialDivisions;
    JSONObject playerNames;
    int pending = 0;

    ViewPager pager;
    final Set<Fragment> readyTabs = new HashSet<>();
    final Set<Fragment> loadedTabs = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usersearchinfo);
        initAds2();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.usersearch00));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EditText nicknameInput = findViewById(R.id.nickname);
        Button searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(v -> {
            String nickname = nicknameInput.getText().toString().trim();
            if (!nickname.isEmpty()) {
                Intent intent = new Intent(this, UserSearchInfoActivity.class);
                intent.putExtra("nickname", nickname);
                startActivity(intent);
                finish();
            }
        });

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                readyTabs.add(f);
                startLoaders();
            }
        }, false);

        String nickname = getIntent().getStringExtra("nickname");
        if (nickname != null) {
            nicknameInput.setText(nickname);
            findUser(nickname);
        }
    }

    private NexonApi api(boolean isStatic) {
        return (isStatic ? RetrofitClientFactory.createStaticClient() : RetrofitClientFactory.createApiClient()).create(NexonApi.class);
    }

    private void findUser(String nickname) {
        LoadingDialog.showLoadingDialog(this);
        api(false).getUsers(nickname).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LoadingDialog.dismissLoadingDialog();
                try {
                    if (!response.isSuccessful()) {
                        PlayerViewUtil.showToast(getString(R.string.usersearch_unknown, nickname));
                        return;
                    }
                    accessId = new JSONObject(response.body().string()).getString("accessId");
                    AppPreferences.addSearchHistory(nickname);
                    loadStaticData();
                } catch (Exception e) {
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadingDialog.dismissLoadingDialog();
                PlayerViewUtil.showNetworkError();
            }
        });
    }

    private interface Loaded {
        void accept(String body) throws Exception;
    }

    private void fetch(Call<ResponseBody> call, Loaded loaded) {
        pending++;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    loaded.accept(response.body().string());
                    pending--;
                    if (pending == 0) {
                        showTabs();
                    }
                } catch (Exception e) {
                    PlayerViewUtil.showNetworkError();
                    Log.e("error", Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PlayerViewUtil.showNetworkError();
            }
        });
    }

    private void loadStaticData() {
        fetch(api(true).getMatchType(), body -> matchTypes = new JSONArray(body));
        fetch(api(true).getDivision(), body -> divisions = new JSONArray(body));
        fetch(api(true).getDivisionVolta(), body -> specialDivisions = new JSONArray(body));
        fetch(api(true).getSpid(), body -> {
            JSONArray spids = new JSONArray(body);
            playerNames = new JSONObject();
            for (int i = 0; i < spids.length(); i++) {
                playerNames.put(spids.getJSONObject(i).getString("id"), spids.getJSONObject(i).getString("name"));
            }
        });
    }

    private void showTabs() {
        TabLayout tabLayout = findViewById(R.id.tab);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.usersearch01)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.usersearch02)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.usersearch03)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pager = findViewById(R.id.pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PlayerStatPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        startLoaders();
    }

    /** Starts each tab that is ready, once the user and the static data are in. */
    private void startLoaders() {
        if (accessId == null || pending > 0 || playerNames == null) {
            return;
        }
        for (Fragment f : readyTabs) {
            if (!loadedTabs.add(f)) {
                continue;
            }
            if (f instanceof UserSearchDivisionFragment) {
                ((UserSearchDivisionFragment) f).loadDivisions();
            } else if (f instanceof UserSearchMatchFragment) {
                ((UserSearchMatchFragment) f).loadMatchTypes();
            } else if (f instanceof UserSearchDealFragment) {
                ((UserSearchDealFragment) f).populateTradeTypes();
            }
        }
    }

    public String getAccessId() {
        return accessId;
    }

    public JSONArray getMatchTypes() {
        return matchTypes;
    }

    public JSONArray getDivisions() {
        return divisions;
    }

    public JSONArray getSpecialDivisions() {
        return specialDivisions;
    }

    public JSONObject getPlayerNames() {
        return playerNames;
    }

    public JSONObject getTeamNames() {
        return playerNames;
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
