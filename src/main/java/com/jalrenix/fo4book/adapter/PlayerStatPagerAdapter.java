/*
 * Supplies a ViewPager with user-search pages: UserSearchDivisionFragment at position 0,
 * UserSearchMatchFragment at 1 and UserSearchDealFragment at 2. getItem builds each fragment on
 * first request and stores it in fragments, so repeat requests for a position return that same
 * instance. count is set once and fixes both the page count and the cache size, and only the
 * visible page is resumed.
 */
package com.jalrenix.fo4book.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrenix.fo4book.cardmaker.UserSearchDealFragment;
import com.jalrenix.fo4book.cardmaker.UserSearchDivisionFragment;
import com.jalrenix.fo4book.cardmaker.UserSearchMatchFragment;

public class PlayerStatPagerAdapter extends FragmentStatePagerAdapter {

    private int count;

    Fragment[] fragments;

    public PlayerStatPagerAdapter(@NonNull FragmentManager fm, int count) {

        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.count = count;
        fragments = new Fragment[count];
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        if (fragments[position] == null) {

            if(position == 0) {
                fragments[position] = new UserSearchDivisionFragment();
            } else if (position == 1) {
                fragments[position] = new UserSearchMatchFragment();
            } else if (position == 2) {
                fragments[position] = new UserSearchDealFragment();
            }
        }

        return fragments[position];
    }

}
