/*
 * Supplies a pager with pageCount pages: index 0 gets the card input fragment and index 1 the
 * result fragment. Each is created on first request and kept in fragments, so later calls for that
 * index return the same instance.
 */
package com.jalrenix.fo4book.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrenix.fo4book.cardmaker.CardMakerInputFragment;
import com.jalrenix.fo4book.cardmaker.CardResultFragment;

public class FixedTabPagerAdapter extends FragmentStatePagerAdapter {
    private int pageCount;
    Fragment fragments[];

    public FixedTabPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
        fragments = new Fragment[pageCount];
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        // The array is sized from pageCount, so an index at or past it throws
        // ArrayIndexOutOfBoundsException; indexes above 1 stay null.
        if (fragments[i] == null) {
            if (i == 0) {
                fragments[i] = new CardMakerInputFragment();
            } else if (i == 1) {
                fragments[i] = new CardResultFragment();
            }
        }

        return fragments[i];
    }
}
