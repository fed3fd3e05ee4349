/*
 * Feeds a ViewPager with up to three WebPageFragment pages, each built from one string resource:
 * playerskill03 at position 0, playerskill04 at 1 and playerskill05 at 2. Pages are created on
 * first request and cached in fragments, so each string is read through App.getAppContext() only
 * once per adapter. count sets both the array size and the number of pages, and only the current
 * page is resumed.
 */
package com.jalrenix.fo4book.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.cardmaker.WebPageFragment;

public class PlayerSkillPagerAdapter extends FragmentStatePagerAdapter {

    private int count;

    Fragment[] fragments;

    public PlayerSkillPagerAdapter(FragmentManager fm, int count) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
        fragments = new Fragment[count];
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Fragment getItem(int position) {

        if (fragments[position] == null) {

            if (position == 0) {
                fragments[position] = WebPageFragment.newInstance(App.getAppContext().getString(R.string.playerskill03));

            } else if (position == 1) {
                fragments[position] = WebPageFragment.newInstance(App.getAppContext().getString(R.string.playerskill04));

            } else if (position == 2) {
                fragments[position] = WebPageFragment.newInstance(App.getAppContext().getString(R.string.playerskill05));

            }

        }

        return fragments[position];
    }



}
