/*
 * Makes Glide hand out GlideRequestBuilder instances: as constructs one directly, and asBitmap and
 * asGif get theirs because the superclass builds them through as. setRequestOptions wraps any
 * plain RequestOptions in GlideRequestOptions before storing it, so the stored options always have
 * that type.
 */
package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Glide library specific extension of {@link RequestManager}.
 *
 * @see RequestManager
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Ensure that our default options are always used even if a user overrides Glide's default options.
        if (!(requestOptions instanceof GlideRequestOptions)) {
            // The caller's options are merged onto a fresh GlideRequestOptions, so its settings
            // win where both define a value.
            requestOptions = new GlideRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request starts here. This single override is what makes the casts in
        // asBitmap and asGif valid.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * @see RequestManager#asBitmap()
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * @see RequestManager#asGif()
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }
}
