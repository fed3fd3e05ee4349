/*
 * Hosts a two-tab pager for building a card, with the tabs and pages kept in step in both
 * directions. The activity holds the card data map that the pages share through getCardData and
 * isDataReady. setCardData stores the map, marks it ready and moves to the second page;
 * resetDataReady clears only the flag and keeps the map. Back from the second tab returns to the
 * first instead of leaving.
 */
package com.jalrenix.fo4book.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.FixedTabPagerAdapter;

import java.util.Map;

public class CardMakerActivity extends BaseActivity {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager pager;
    FixedTabPagerAdapter pagerAdapter;
    Map<String, String> cardData;
    /**
     * Updated by the tab listener, so swipes and programmatic page changes, which the page
     * listener turns into tab selections, keep it current for onBackPressed.
     */
    int currentTab = 0;
    boolean dataReady = false;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.main63));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tab);
        pager = findViewById(R.id.pager);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.cardmaker00)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.cardmaker01)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        pagerAdapter = new FixedTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public Map<String, String> getCardData() {
        return cardData;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * Marks the data ready before switching pages, so the second page can see the flag as true
     * once it is shown.
     */
    public void setCardData(Map<String, String> cardData) {
        this.cardData = cardData;
        dataReady = true;
        pager.setCurrentItem(1,true);
    }

    public void resetDataReady() {
        dataReady = false;
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen only from the first tab, with the exit animation disabled; from any
        // other tab, back goes to the first tab.
        if(currentTab == 0) {
            finish();
            overridePendingTransition(0,0);
            super.onBackPressed();
        } else {
            pager.setCurrentItem(0,true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardmaker);
        initAds2();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
