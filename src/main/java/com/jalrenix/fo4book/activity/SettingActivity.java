package com.jalrenix.fo4book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.BlockUserAdapter;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.UserApi;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.LoadingDialog;
import com.jalrenix.fo4book.util.PlayerViewUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings: who is logged in, log in (LoginActivity) or log out, and the blocked users, which a
 * long press unblocks.
 */
public class SettingActivity extends BaseActivity {
    static final int REQUEST_LOGIN = 1;

    TextView loginStatus;
    Button loginButton;
    final List<JSONObject> blockedUsers = new ArrayList<>();
    BlockUserAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initAds2();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.main17));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loginStatus = findViewById(R.id.loginStatus);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(v -> {
            if (AppPreferences.isLoggedIn()) {
                logout();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("fromActivity", SettingActivity.class.getSimpleName());
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        });

        RecyclerView list = findViewById(R.id.mRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlockUserAdapter(this, blockedUsers);
        list.setAdapter(adapter);

        showLoginState();
        loadBlockedUsers();
    }

    private void showLoginState() {
        if (AppPreferences.isLoggedIn()) {
            loginStatus.setText(getString(R.string.setting01, AppPreferences.getUserName()));
            loginButton.setText(getString(R.string.setting03));
        } else {
            loginStatus.setText(getString(R.string.setting02));
            loginButton.setText(getString(R.string.setting04));
        }
    }

    private void logout() {
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(UserApi.class)
                .logout(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), PlayerViewUtil.getAndroidId(this));
        LoadingDialog.showLoadingDialog(this);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!PlayerViewUtil.handleErrorResponse(new JSONObject(response.body().string()))) {
                        AppPreferences.clearUserInfo();
                        showLoginState();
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
        });
    }

    /** The blocked ids are kept on the device; the server gives each one's profile row. */
    private void loadBlockedUsers() {
        blockedUsers.clear();
        adapter.notifyDataSetChanged();
        if (AppPreferences.getBlockUsers().isEmpty()) {
            return;
        }
        Call<ResponseBody> call = CryptoHelper.createDataClient().create(UserApi.class)
                .getUserList(CryptoHelper.encryptAes(TextUtils.join(":", AppPreferences.getBlockUsers())));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    if (!PlayerViewUtil.handleErrorResponse(result)) {
                        JSONArray rows = result.getJSONArray("r0");
                        for (int i = 0; i < rows.length(); i++) {
                            blockedUsers.add(rows.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            showLoginState();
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
