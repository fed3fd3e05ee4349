/*
 * Supplies a ViewPager with a player-search page at position 0 and a search-result page at
 * position 1. getItem creates each fragment on first request and caches it in fragments, so each
 * tab keeps one instance for this adapter's lifetime. count sets the page count and cache size,
 * and only the visible page is resumed.
 */
package com.jalrenix.fo4book.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrenix.fo4book.cardmaker.SearchPlayerFragment;
import com.jalrenix.fo4book.cardmaker.SearchResultFragment;

public class PlayerTabPagerAdapter extends FragmentStatePagerAdapter {

    private int count;

    Fragment[] fragments;

    public PlayerTabPagerAdapter(FragmentManager fm, int count) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
        fragments = new Fragment[count];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {

        if (fragments[position] == null) {
            if (position == 0) {
                fragments[position] = new SearchPlayerFragment();
            } else if (position == 1) {
                fragments[position] = new SearchResultFragment();
            }
        }

        return fragments[position];
    }
}
