/*
 * Loads one native ad and splices it into a list of mixed rows that an adapter shows. loadAd2 asks
 * Audience Network first, and only its error callback falls through to loadAdMob. Either success
 * path hands the ad to insert, which puts it into items and notifies the adapter. The loaded ads
 * are kept in fields so that destroyAds can release them when the screen ends. The static
 * populateAdView and AdViewHolder let the list's adapter draw an AdMob ad row.
 */
package com.jalrenix.fo4book.ads;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.util.AppConstants;

import java.util.List;

/**
 * Asks for one native ad for a list: Audience Network first, AdMob when that has none. An ad that
 * comes back is inserted into the list's items at the given position (or at the end when the list
 * is shorter) and the adapter is told.
 */
public class NativeAdLoader {
    private final Activity activity;
    private final List<Object> items;
    private final RecyclerView.Adapter adapter;
    /**
     * The preferred index of the ad; insert clamps it to the list's size at the time the ad
     * arrives.
     */
    private final int position;
    private final String placementId;
    /**
     * Kept so destroyAds can release whichever ad was requested.
     */
    private NativeAd nativeAd;
    private UnifiedNativeAd unifiedNativeAd;

    public NativeAdLoader(Activity activity, List<Object> items, RecyclerView.Adapter adapter, int position, String placementId) {
        this.activity = activity;
        this.items = items;
        this.adapter = adapter;
        this.position = position;
        this.placementId = placementId;
    }

    public void loadAd2() {
        nativeAd = new NativeAd(activity, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A load error from Audience Network is what starts the AdMob request; a
                // successful load never makes a second request.
                loadAdMob();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                insert(nativeAd);
            }
        });
        nativeAd.loadAd();
    }

    private void loadAdMob() {
        AdLoader adLoader = new AdLoader.Builder(activity, AppConstants.adUnitId)
                .forUnifiedNativeAd(ad -> {
                    // Kept so destroyAds can release the AdMob ad as well.
                    unifiedNativeAd = ad;
                    insert(ad);
                })
                .withAdListener(new AdListener() {
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void insert(Object ad) {
        // A callback that arrives while the activity is finishing leaves the list untouched; the
        // ad stays in its field for destroyAds.
        if (activity.isFinishing()) {
            return;
        }
        // With position 5 and 3 items the ad goes at index 3, the end. With position 2 it goes at
        // index 2 and shifts the later rows down by one.
        int at = Math.min(position, items.size());
        items.add(at, ad);
        // The adapter must tell NativeAd and UnifiedNativeAd items from its other rows by their
        // type.
        adapter.notifyItemInserted(at);
    }

    public void destroyAds() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
    }

    /** Fills an AdMob native ad row. */
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Runs after the text views are filled, and registers the ad with its view.
        adView.setNativeAd(nativeAd);
    }

    /** The row of an AdMob native ad; layout item_native_ad_admob. */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private final UnifiedNativeAdView adView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated row must itself be a UnifiedNativeAdView, or this cast throws.
            adView = (UnifiedNativeAdView) itemView;
            // These registrations tell populateAdView which views receive the headline, body and
            // call to action.
            adView.setHeadlineView(itemView.findViewById(R.id.ad_headline));
            adView.setBodyView(itemView.findViewById(R.id.ad_body));
            adView.setCallToActionView(itemView.findViewById(R.id.ad_call_to_action));
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }
    }

    public static class UnifiedAdViewHolder extends AdViewHolder {
        public UnifiedAdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
