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
     * Package-private, so instances come from GlideRequestManager.as(), which keeps every builder
     * it hands out of this subtype.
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
        // Each override narrows the return type so chained calls keep this type. The cast works
        // only while the superclass returns a GlideRequestBuilder; any other class would throw
        // ClassCastException here.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * @see RequestBuilder#clone()
     */
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy comes from super.clone(), so it has the runtime class of this builder and the
        // cast holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * @see RequestBuilder#decode(Class)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * @see RequestBuilder#diskCacheStrategy(DiskCacheStrategy)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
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
     * Like the overrides below, this only narrows the return type of the inherited method; its
     * behavior is left to the superclass.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> u0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.u0(requestListener);
    }

    /* ---------------- 동적 로딩 타입들 START ---------------- */
    /**
     * @see RequestBuilder#load(Object)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Returns this instead of casting the superclass result, so chaining keeps this type even
        // if the superclass result is typed as the base builder. h0 below does the same.
        super.load(model);
        return this;
    }

    /**
     * @see RequestBuilder#load(String)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String url) {
        // Same pattern as load(Object): the superclass call's result is dropped and this builder
        // is returned.
        super.load(url);
        return this;
    }

    /* ---------------- 동적 로딩 타입들 END ---------------- */

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> O() {
        return (GlideRequestBuilder<TranscodeType>) super.O();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> P() {
        return (GlideRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> Q() {
        return (GlideRequestBuilder<TranscodeType>) super.Q();
    }

    /**
     * @see RequestBuilder#override(int, int)
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> U(@NonNull com.bumptech.glide.g_2 value) {
        return (GlideRequestBuilder<TranscodeType>) super.U(value);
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
    public GlideRequestBuilder<TranscodeType> Z(@NonNull com.bumptech.glide.load.g_2 value) {
        return (GlideRequestBuilder<TranscodeType>) super.Z(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> a0(@FloatRange(from = 0.0, to = 1.0) float value) {
        // FloatRange limits the value to 0.0 to 1.0 only as a lint hint; nothing checks it at
        // runtime here.
        return (GlideRequestBuilder<TranscodeType>) super.a0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> b0(boolean value) {
        return (GlideRequestBuilder<TranscodeType>) super.b0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> c0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> g0(boolean value) {
        return (GlideRequestBuilder<TranscodeType>) super.g0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> h0(@Nullable RequestListener<TranscodeType> requestListener) {
        // Returns this rather than the superclass result, as load() does.
        super.h0(requestListener);
        return this;
    }
}
