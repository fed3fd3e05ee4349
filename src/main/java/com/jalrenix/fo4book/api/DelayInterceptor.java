/*
 * Holds each request for 600 ms on the calling thread, then passes it down the OkHttp chain
 * unchanged.
 */
package com.jalrenix.fo4book.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.io.InterruptedIOException;

public class DelayInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted before request");
        }
        return chain.proceed(request);
    }
}
