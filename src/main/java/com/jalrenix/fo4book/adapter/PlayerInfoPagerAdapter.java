/*
 * Feeds a ViewPager with a team-squad page at position 0 and a team-tactics page at position 1.
 * Each page is created on first request and kept in fragments, so later getItem calls reuse the
 * same instance. count fixes both the array size and the page count, and
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
 */
package com.jalrenix.fo4book.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrenix.fo4book.cardmaker.TeamSquadFragment;
import com.jalrenix.fo4book.cardmaker.TeamTacticsFragment;

public class PlayerInfoPagerAdapter extends FragmentStatePagerAdapter {

    private int count;

    Fragment[] fragments;

    public PlayerInfoPagerAdapter(FragmentManager fm, int count) {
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
            if(position == 0) {
                fragments[position] = new TeamSquadFragment();
            } else if(position == 1) {
                fragments[position] = new TeamTacticsFragment();
            }
        }

        return fragments[position];
    }



}
