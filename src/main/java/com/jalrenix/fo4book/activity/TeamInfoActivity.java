package com.jalrenix.fo4book.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.PlayerInfoPagerAdapter;
import com.jalrenix.fo4book.cardmaker.TeamSquadFragment;
import com.jalrenix.fo4book.helper.DatabaseHelper;

import org.json.JSONObject;

/**
 * One saved team (extras "tid" and "myteamname"): the squad tab and the tactics tab.
 */
public class TeamInfoActivity extends BaseActivity {
    String teamId;
    ViewPager pager;
    PlayerInfoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaminfo);
        initAds2();

        teamId = getIntent().getStringExtra("tid");
        // The tactics tab saves by UPDATE, so the team gets its MYTEAM_TACTICS row the first time it opens.
        DatabaseHelper helper = new DatabaseHelper();
        helper.openWithAttachments().execSQL("INSERT INTO MYTEAM_TACTICS (tid) SELECT ? WHERE NOT EXISTS "
                + "(SELECT 1 FROM MYTEAM_TACTICS WHERE tid = ?)", new Object[]{teamId, teamId});
        helper.close();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("myteamname"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = findViewById(R.id.tab);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.team_tab_squad)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.team_tab_tactics)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pager = findViewById(R.id.pager);
        pagerAdapter = new PlayerInfoPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
    }

    public String getTeamId() {
        return teamId;
    }

    /** The squad's team colours, as the data-center page gives them, shown on the squad tab. */
    public void setTotalTeamColor(JSONObject totalTeamColor) {
        ((TeamSquadFragment) pagerAdapter.getItem(0)).showInfoTabs(totalTeamColor, true);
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
