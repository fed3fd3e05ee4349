package com.jalrenix.fo4book.helper;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l_2;
import com.bumptech.glide.r.a_2;

/**
 * The helper of the Glide library.
 * This class is to extends RequestOptions of Glide.
 */
public final class GlideRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {


    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions a(@NonNull a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions Y(@NonNull com.bumptech.glide.load.h_2<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.Y(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions Z(@NonNull com.bumptech.glide.load.g_2 key) {
        return (GlideRequestOptions) super.Z(key);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions a0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.a0(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions b0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.b0(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions c0(@NonNull m<Bitmap> transformation) {
        return (GlideRequestOptions) super.c0(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions g0(boolean value) {
        return (GlideRequestOptions) super.g0(value);
    }

    @Override
    @NonNull
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions clone() {
        // The cast depends on the superclass clone keeping the runtime class.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions e(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.e(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions f(@NonNull com.bumptech.glide.load.o.j_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions g(@NonNull l_2 downsampleStrategy) {
        return (GlideRequestOptions) super.g(downsampleStrategy);
    }

    @Override
    @NonNull
    public GlideRequestOptions N() {
        // Unlike the others, this returns this object itself and ignores whatever the superclass
        // returns.
        super.N();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions P() {
        return (GlideRequestOptions) super.P();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions T(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.T(overrideWidth, overrideHeight);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions U(@NonNull com.bumptech.glide.g_2 priority) {
        return (GlideRequestOptions) super.U(priority);
    }


}
