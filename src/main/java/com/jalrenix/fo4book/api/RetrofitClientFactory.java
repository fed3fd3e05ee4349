/*
 * Builds three Retrofit clients, each over its own new OkHttpClient with a one-minute connect
 * timeout, a 30-second read timeout, a 15-second write timeout and the scalars converter. The API
 * and static clients add an interceptor that stamps the key resource as the Authorization header
 * on every request. The web client adds no header but delays each request through
 * DelayInterceptor. Base URLs and the key come from string resources via App.getAppContext(), so
 * the application context must be set first.
 */
package com.jalrenix.fo4book.api;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClientFactory {

    public static Retrofit createApiClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path does not end in a slash, so the resource must
        // keep that slash.
        builder.baseUrl(App.getAppContext().getString(R.string.nexon_api_url));

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(15, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // header() replaces any Authorization value already on the request rather than
                // adding a second one. The key is read from resources again on each request.
                Request.Builder ongoing = chain.request().newBuilder();
                ongoing.header("Authorization", App.getAppContext().getString(R.string.nexon_api_key));
                return chain.proceed(ongoing.build());
            }
        });
        // Every call builds a fresh OkHttpClient, so clients returned by separate calls share no
        // connection pool or dispatcher.
        builder.client(clientBuilder.build());
        builder.addConverterFactory(ScalarsConverterFactory.create());

        return builder.build();
    }

    /**
     * Same as createApiClient except for the base URL resource.
     */
    public static Retrofit createStaticClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(App.getAppContext().getString(R.string.nexon_static_url));

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(15, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder ongoing = chain.request().newBuilder();
                ongoing.header("Authorization", App.getAppContext().getString(R.string.nexon_api_key));
                return chain.proceed(ongoing.build());
            }
        });
        builder.client(clientBuilder.build());
        builder.addConverterFactory(ScalarsConverterFactory.create());

        return builder.build();
    }

    /**
     * Adds no Authorization header; instead, each request waits 600 ms in DelayInterceptor.
     */
    public static Retrofit createWebClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(App.getAppContext().getString(R.string.nexon_web_url));

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(15, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new DelayInterceptor());
        builder.client(clientBuilder.build());
        builder.addConverterFactory(ScalarsConverterFactory.create());

        return builder.build();
    }

}
