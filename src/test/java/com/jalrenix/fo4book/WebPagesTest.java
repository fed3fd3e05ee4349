/*
 * Robolectric tests that build two web screens and read, through the WebView shadow, the URL each
 * WebView was last asked to load. The general screen must load exactly the URL passed in its "url"
 * extra. The player skill screen must show three tabs whose pager pages load the three playerskill
 * string resources, compared as a set so the page order does not matter.
 */
package com.jalrenix.fo4book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrenix.fo4book.activity.PlayerSkillActivity;
import com.jalrenix.fo4book.activity.WebviewActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void webviewLoadsItsUrlExtra() {
        // No server is started here: the WebView shadow records the requested URL without fetching
        // it.
        Intent intent = new Intent().putExtra("title", "약관").putExtra("url", "http://localhost:18765/page/terms.html");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://localhost:18765/page/terms.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void playerSkillsShowThreePages() {
        PlayerSkillActivity activity = Robolectric.buildActivity(PlayerSkillActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        Set<String> loaded = new HashSet<>();
        // Only pages the pager has already created as child views are read.
        for (int i = 0; i < pager.getChildCount(); i++) {
            loaded.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webview)).getLastLoadedUrl());
        }
        assertEquals(new HashSet<>(Arrays.asList(activity.getString(R.string.playerskill03),
                activity.getString(R.string.playerskill04), activity.getString(R.string.playerskill05))), loaded);
    }
}
