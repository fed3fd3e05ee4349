/*
 * Subclass of Glide's RequestOptions that overrides the chainable option methods so that each
 * returns GlideRequestOptions. Every override calls the base method and casts its result, so a
 * chain such as options.override(w, h).priority(p) keeps the subclass type. Each cast assumes that
 * the base call returns an instance of this class. lock() instead calls the base method and
 * returns this directly.
 */
package com.jalrenix.fo4book.helper;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * The helper of the Glide library.
 * This class is to extends RequestOptions of Glide.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {


    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Merges the options given into this one and returns the result as the subclass.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The annotation limits the multiplier to the range 0.0 to 1.0.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean value) {
        return (GlideRequestOptions) super.useAnimationPool(value);
    }

    @Override
    @NonNull
    public GlideRequestOptions autoClone() {
        // Casts the object from the base autoClone() call.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions clone() {
        // Cloneable is declared so that the base clone can copy this subclass; the cast keeps the
        // copy typed as GlideRequestOptions.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @NonNull
    public GlideRequestOptions lock() {
        // The base call is made only for its effect, and this instance is returned as is.
        super.lock();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        // Casts the result of the base call that sets the target width and height.
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }


}
