/*
 * Builds one image viewer page per title, giving each its title and a position label. The
 * fragments array is sized once from titles, while getCount reads the list size on every call.
 */
package com.jalrenix.fo4book.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrenix.fo4book.cardmaker.ImageViewerFragment;

import java.util.List;

public class TitledPagerAdapter extends FragmentStatePagerAdapter {
    Fragment fragments[];
    List<String> titles;

    public TitledPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments = new Fragment[titles.size()];
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int i) {
        if (fragments[i] == null) {
            // The label is the one-based position over the total, so with three titles index 0
            // gets "1 / 3" and index 2 gets "3 / 3".
            fragments[i] = ImageViewerFragment.newInstance(titles.get(i), (i + 1) + " / " + titles.size());
        }

        return fragments[i];
    }
}
