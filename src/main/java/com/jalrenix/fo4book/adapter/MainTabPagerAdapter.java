/*
 * Supplies a pager with pageCount pages of player detail fragments. Each is created on the first
 * getItem call for its index and cached in fragments, so the same instance comes back afterwards.
 * Only the current page is resumed, because of the behavior flag passed to the superclass.
 */
package com.jalrenix.fo4book.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrenix.fo4book.cardmaker.PlayerCommentFragment;
import com.jalrenix.fo4book.cardmaker.PlayerCommentFragment2;
import com.jalrenix.fo4book.cardmaker.PlayerInfoFragment;
import com.jalrenix.fo4book.cardmaker.PlayerVoteFragment;

public class MainTabPagerAdapter extends FragmentStatePagerAdapter {
    private int pageCount;
    Fragment fragments[];

    public MainTabPagerAdapter(FragmentManager fm, int pageCount) {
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
        // Page order is not the branch order: 0 is PlayerCommentFragment, 1 PlayerInfoFragment, 2
        // PlayerCommentFragment2, 3 PlayerVoteFragment; other indexes inside pageCount stay null.
        if (fragments[i] == null) {
            if (i == 1) {
                fragments[i] = new PlayerInfoFragment();
            } else if (i == 2) {
                fragments[i] = new PlayerCommentFragment2();
            } else if (i == 0) {
                fragments[i] = new PlayerCommentFragment();
            } else if (i == 3) {
                fragments[i] = new PlayerVoteFragment();
            }
        }

        return fragments[i];
    }
}
