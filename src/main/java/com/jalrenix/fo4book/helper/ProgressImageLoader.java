/*
 * Loads a GIF from a URL into an ImageView and shows the download percentage on a circular
 * progress bar. loadImage() shows the bar and registers a listener for the URL with
 * ProgressAppGlideModule, whose onProgress turns the byte counts into a percentage. It then starts
 * the Glide request. When the load fails or finishes, the listener for that URL is removed, the
 * bar is hidden and the ImageView is made visible.
 */
package com.jalrenix.fo4book.helper;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Image loader with progress bar script.
 */
public class ProgressImageLoader {
    private ImageView imageView;
    /**
     * Either field may be null; the show and hide helpers check before using them.
     */
    private CircularProgressBar progressBar;


    /** The constructor */
    public ProgressImageLoader(ImageView imageView, CircularProgressBar progressBar){
        this.imageView = imageView;
        this.progressBar = progressBar;
    }


    /** Show the circular progress bar. */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /** Hide the circular progress bar. */
    private void hideProgress() {

        // Needs both views: if one of them is null, neither visibility changes.
        if (progressBar != null && imageView != null) {
            progressBar.setVisibility(View.GONE);

            imageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Load the image using url and RequestOptions with circular progress bar.
     */
    public void loadImage(final String url, com.bumptech.glide.request.RequestOptions requestOptions) {
        // With a null URL or null options it returns at once: no bar, no listener and no request.
        if(url == null || requestOptions == null) return;

        showProgress();

        ProgressAppGlideModule.addListener(url, new ProgressAppGlideModule.ProgressListener() {
            @Override public void onProgress(long readBytes, long expectedBytes) {
                if (progressBar != null) {
                    // Converts bytes to a whole percent; for example, 512 of 2048 bytes gives
                    // 512*100/2048 = 25.
                    progressBar.setProgress((int) (readBytes * 100 / expectedBytes));
                }
            }
            @Override public float getGranularity() {
                return 1.0f;
            }
        });


        // asGif() decodes only animated GIFs. The memory cache is skipped for this request, and
        // the later diskCacheStrategy ALL applies to the disk cache.
        com.bumptech.glide.Glide.with(imageView.getContext())
                .asGif()
                .load(url)
                .apply(requestOptions.skipMemoryCache(true))
                .listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        // The listener is removed on both outcomes, so the module keeps no entry
                        // for this URL after the request ends.
                        ProgressAppGlideModule.removeListener(url);
                        hideProgress();
                        // Returning false lets Glide carry on with its normal handling of the
                        // target for this result.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        ProgressAppGlideModule.removeListener(url);
                        hideProgress();
                        return false;
                    }
                })
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                .into(imageView);
    }




}
