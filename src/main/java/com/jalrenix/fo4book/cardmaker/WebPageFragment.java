/*
 * Displays the web page at a URL passed as a fragment argument, inside a WebView bound from the
 * layout in onCreateView and configured in onActivityCreated. It sets a WebChromeClient, paints
 * the app background color behind the page and turns off long presses before loading.
 */
package com.jalrenix.fo4book.cardmaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.PlayerViewUtil;

public class WebPageFragment extends Fragment {
    WebView webView = null;

    public static WebPageFragment newInstance(String url) {
        WebPageFragment f = new WebPageFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);

        return f;
    }

    public String getUrl(){
        return getArguments().getString("url");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.setWebChromeClient( new WebChromeClient() );
        webView.setBackgroundColor(PlayerViewUtil.getColorCompat(App.getAppContext(), R.color.bg1));
        // Returning true consumes the long press, so the WebView does not start text selection or
        // show its context menu; setLongClickable(false) below also disables long-click handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.setLongClickable(false);
        // The URL comes from the arguments Bundle set in newInstance, so the same page reloads
        // when the fragment is recreated.
        webView.loadUrl(getUrl());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_playerskill, container, false);
        webView = v.findViewById(R.id.webview);
        return v;
    }
}
