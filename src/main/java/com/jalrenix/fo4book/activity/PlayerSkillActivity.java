/*
 * Hosts three skill tabs in a ViewPager backed by PlayerSkillPagerAdapter, under a toolbar titled
 * main10. Tabs and pages are kept in step both ways: page changes select the matching tab, and tab
 * selection moves the pager. The up arrow behaves like back.
 */
package com.jalrenix.fo4book.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.PlayerSkillPagerAdapter;

public class PlayerSkillActivity extends BaseActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager pager;
    PlayerSkillPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerskill);

        // initial ad
        initAds2();

        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.main10));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tab);
        pager = findViewById(R.id.pager);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.playerskill00)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.playerskill01)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.playerskill02)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter is sized to the three tabs added above.
        pagerAdapter = new PlayerSkillPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 2 keeps all three pages retained while the user is on any one of them.
        pager.setOffscreenPageLimit(2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Together with the page-change listener above, this keeps tab and page in step
                // both ways.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow runs the normal back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
