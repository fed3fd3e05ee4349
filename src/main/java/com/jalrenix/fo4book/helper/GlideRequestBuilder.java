/*
 * Wraps Glide's RequestBuilder so that every chained option call returns GlideRequestBuilder
 * instead of the base type, and callers keep this type through a whole chain. Each override calls
 * the matching superclass method and casts its result. The cast holds because Glide returns either
 * this builder or a clone of it, and a clone keeps the runtime class. GlideRequestManager.as
 * creates the instances, and the manager's asBitmap and asGif reach as through the superclass.
 */
package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * The Glide library specific extension of {@link RequestBuilder}.
 *
 * @see RequestBuilder
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders come from inside this package, such as GlideRequestManager.as.
     * All four arguments go unchanged to Glide's base constructor.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * @see RequestBuilder#apply(BaseRequestOptions)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        // Glide merges the fields set in options onto this builder, so a later apply wins where
        // both set the same option.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * @see RequestBuilder#clone()
     */
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // super.clone copies the object with its runtime class, so the result really is a
        // GlideRequestBuilder and the cast cannot fail.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * @see RequestBuilder#decode(Class)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // Sets the class the source is decoded into, which can differ from TranscodeType, the type
        // finally delivered.
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * @see RequestBuilder#diskCacheStrategy(DiskCacheStrategy)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // Controls only disk caching. The memory cache is switched separately through
        // skipMemoryCache.
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * @see RequestBuilder#downsample(DownsampleStrategy)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Replaces any listeners added before, unlike addListener further down, which appends.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /* ---------------- 동적 로딩 타입들 START ---------------- */
    /**
     * @see RequestBuilder#load(Object)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Casts and returns the superclass result, which may be a new copy holding the model, so
        // chaining keeps this type and the model.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * @see RequestBuilder#load(String)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String url) {
        // Same pattern as load(Object): the superclass call's result is cast and returned.
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    /* ---------------- 동적 로딩 타입들 END ---------------- */

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional variants apply the transformation only where one exists for the resource
        // class, and otherwise leave the image unchanged instead of failing.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * @see RequestBuilder#override(int, int)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Loads at this pixel size instead of waiting to measure the target view.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> priority(@NonNull com.bumptech.glide.Priority value) {
        // Only orders this request against other pending loads. It does not change the image.
        return (GlideRequestBuilder<TranscodeType>) super.priority(value);
    }

    /**
     * @see RequestBuilder#set(Option, Object)
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key value) {
        // A different key makes Glide treat the same model as a new cache entry, which forces a
        // reload.
        return (GlideRequestBuilder<TranscodeType>) super.signature(value);
    }

    /**
     * The annotation limits the value to 0.0–1.0. For example, 0.5 on a 200x100 target loads a
     * 100x50 image.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean value) {
        // Passing true bypasses only the memory cache. The disk cache still follows
        // diskCacheStrategy.
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted here. Glide applies them to bitmap-backed
        // resources.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean value) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(value);
    }

    /**
     * Each call appends one more listener, so all added listeners are notified.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Returns this rather than the superclass result.
        super.addListener(requestListener);
        return this;
    }
}
