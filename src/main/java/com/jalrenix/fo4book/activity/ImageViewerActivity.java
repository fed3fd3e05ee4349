package com.jalrenix.fo4book.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.adapter.TitledPagerAdapter;

import java.util.ArrayList;

/**
 * The images of a post full screen, one page each (extra "pathList"), opened at the tapped one
 * (extra "thisPath").
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewer);
        initAds2();

        ArrayList<String> pathList = getIntent().getStringArrayListExtra("pathList");
        String thisPath = getIntent().getStringExtra("thisPath");
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new TitledPagerAdapter(getSupportFragmentManager(), pathList));
        pager.setCurrentItem(Math.max(0, pathList.indexOf(thisPath)), false);
    }
}
