/*
 * Shows a web page in a WebView under a toolbar, taking the toolbar title and the address from the
 * "title" and "url" intent extras. onCreate sets the layout and calls initAds2 before initWebView,
 * which configures the view and starts the load. The up arrow closes the screen through
 * onBackPressed.
 */
package com.jalrenix.fo4book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.PlayerViewUtil;

public class WebviewActivity extends BaseActivity {
    Toolbar toolbar;
    WebView webView;

    String title;
    String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initAds2();

        initWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initWebView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above installs the toolbar as the action bar, so
        // getSupportActionBar returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        // LOAD_NO_CACHE, together with the app cache being turned off, makes each load fetch from
        // the network instead of reusing stored copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The bg1 colour shows behind the page until its own content paints.
        webView.setBackgroundColor(PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.bg1));

        // 롱클릭 방지
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        // The page load starts only after every setting above has been applied.
        webView.loadUrl(url);
    }
}
