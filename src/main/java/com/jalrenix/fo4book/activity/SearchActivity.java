/*
 * Runs a two-tab search screen in which a ViewPager of fragments is kept in step with a TabLayout,
 * and the second tab shows results. The hosted fragments call back into this activity to read the
 * launch extras, to publish a result map through showResults, and to read or clear the hasResults
 * flag. showResults raises that flag and moves to tab 1. finishWithTeams ends the screen and
 * returns the chosen team keys to the caller as its result.
 */
package com.jalrenix.fo4book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.PlayerTabPagerAdapter;
import com.jalrenix.fo4book.api.PlayerInfo;
import com.jalrenix.fo4book.cardmaker.SearchResultFragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class SearchActivity extends BaseActivity {
    PlayerTabPagerAdapter pagerAdapter;
    Toolbar toolbar ;
    ViewPager viewPager;
    TabLayout tabLayout;
    Map<String,String> results;

    /**
     * Index of the selected tab, changed only in onTabSelected; pager swipes reach that listener
     * too, because TabLayoutOnPageChangeListener selects the matching tab.
     */
    int currentTab = 0 ;
    boolean hasResults = false;
    int prevCode = -1;
    /**
     * getStringExtra returns null when the caller passed no TEAMCOLORID, so this "" default can be
     * replaced by null in setupViews.
     */
    String teamColorId = "";
    private void setupViews() {
        Intent intent = getIntent();
        // Falls back to -1 when the launching intent carries no PREV_CODE.
        prevCode = intent.getIntExtra( "PREV_CODE" , -1 );
        teamColorId = intent.getStringExtra( "TEAMCOLORID" );

        toolbar = findViewById( R.id.toolbar ) ;
        toolbar.setTitle( getString( R.string.main04 ) );
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true) ;

        tabLayout = findViewById(R.id.tab) ;
        viewPager = findViewById(R.id.pager) ;

        tabLayout.addTab(tabLayout.newTab().setText( getString( R.string.search00 ) ) );
        tabLayout.addTab(tabLayout.newTab().setText( getString( R.string.search01 ) ) );

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        pagerAdapter = new PlayerTabPagerAdapter( getSupportFragmentManager() , tabLayout.getTabCount() );
        viewPager.setAdapter(pagerAdapter);
        // Together with the tab listener below, this links both ways: a swipe selects the tab, and
        // a tab tap moves the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem( tab.getPosition() );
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
    public void sendTeamToResults( PlayerInfo p ) {
        // The player is passed on only while the results tab is showing and the adapter has a
        // second page; otherwise it is dropped.
        if ( this.currentTab == 1 && pagerAdapter.getCount() > 1 ) {

            SearchResultFragment f = ( SearchResultFragment ) pagerAdapter.getItem( this.currentTab );
            f.setComparePlayer( p );
        }
    }
    public Map<String, String> getResults() {
        return results;
    }

    public int getPrevCode() {
        return prevCode;
    }

    public boolean isResultReady() {
        return hasResults;
    }

    public String getTeamColorId() {
        return teamColorId;
    }

    public void clearResultFlag() {
        hasResults = false;
    }

    public void showResults( Map<String, String> resultPlayers ) {
        this.results = resultPlayers;
        this.hasResults = true;
        // Animated switch to the results tab; the tab listener then sets currentTab to 1.
        this.viewPager.setCurrentItem( 1 , true );
       }

    public void finishWithTeams( LinkedHashMap<String, PlayerInfo> teams ) {
        Intent intent = new Intent(this, TeamInfoActivity.class);

        // Copies the keys in the map's insertion order, so teams keyed "a" then "b" give ["a",
        // "b"]; the PlayerInfo values are not passed back.
        int idx = 0 ;
        String[] keys = new String[teams.size()];
        for ( String key : teams.keySet() ) {
            keys[idx++] = key;
        }

        intent.putExtra( "keyArray", keys);
        // The intent only carries the result data back to the caller through setResult; it is not
        // started here.
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Passing 0 and 0 turns off the exit animation.
        overridePendingTransition(0, 0);

    }

    @Override
    public void onBackPressed() {
        // Back on the results tab returns to the search tab; only from tab 0 does it leave the
        // screen.
        if ( currentTab == 0 ) {
            finish() ;
            overridePendingTransition(0, 0);
            super.onBackPressed();
        } else {
            this.viewPager.setCurrentItem( 0 , true );
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        initAds2();

        // setup views
        setupViews();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar's up arrow follows the same path as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


}
