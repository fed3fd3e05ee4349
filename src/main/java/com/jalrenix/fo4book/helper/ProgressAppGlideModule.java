/*
 * Reports image download progress per URL. Glide's URL loader is replaced by an OkHttp client
 * whose network interceptor wraps each response body, so every read passes byte counts to a
 * dispatcher. The dispatcher looks up a listener registered by URL string in a static map,
 * throttles calls by the listener's granularity and posts them to the main thread. A listener must
 * be added before the bytes it should see are read, and it is dropped automatically once the full
 * length has been read.
 */
package com.jalrenix.fo4book.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.annotation.GlideModule;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@GlideModule
public class ProgressAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    /**
     * 设置监听
     */
    public static void addListener(String url, ProgressListener listener) {
        ProgressDispatcher.addListener(url, listener);
    }

    /**
     * 删除监听
     */
    public static void removeListener(String url) {
        ProgressDispatcher.removeListener(url);
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide builder, com.bumptech.glide.Registry registry) {
        super.registerComponents(context, builder, registry);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain aChain) throws IOException {
                Request request = aChain.request();

                Response response = aChain.proceed(request);
                // A dispatcher is made per response, but the listener and step maps are static, so
                // all dispatchers share the registrations.
                ProgressDispatcher progressDispatcher = new ProgressDispatcher();

                Response.Builder body = response.newBuilder();

                body.body(new ProgressResponseBody(request.url(), response.body(), progressDispatcher));
                return body.build();
            }
        });

        OkHttpClient client = clientBuilder.build();

        // Replacing the GlideUrl-to-InputStream loader routes every Glide URL load through this
        // client.
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client));
    }

    private static class ProgressDispatcher implements UrlProgressListener {
        private static final Map<String, ProgressListener> listeners = Collections.synchronizedMap(new HashMap<String, ProgressListener>());
        private static final Map<String, Long> lastPercent = Collections.synchronizedMap(new HashMap<String, Long>());
        private final Handler handler;

        ProgressDispatcher() {
            handler = new Handler(Looper.getMainLooper());
        }

        static void addListener(String url, ProgressListener listener) {
            listeners.put(url, listener);
        }

        /**
         * Clearing the last step too means that a URL added again starts its throttling afresh.
         */
        static void removeListener(String url) {
            listeners.remove(url);
            lastPercent.remove(url);
        }

        /**
         * Compares the current step (percent divided by granularity) with the last one stored.
         * With granularity 5 and 1000 bytes, 130 read gives 13/5, which is step 2; 150 gives step
         * 3 and notifies; 160 is still step 3 and is skipped. Zero granularity, zero bytes or a
         * finished read always notify.
         */
        private boolean shouldNotify(String url, long bytesRead, long totalBytes, float granularity) {
            if (granularity == 0 || bytesRead == 0 || totalBytes == bytesRead) {
                return true;
            }
            long newProgressStep = (long) ((bytesRead * 100f / totalBytes) / granularity);
            Long progressStep = lastPercent.get(url);
            if (progressStep == null || newProgressStep != progressStep) {
                lastPercent.put(url, newProgressStep);
                return true;
            }
            return false;
        }

        @Override
        public void onProgress(HttpUrl httpUrl, final long bytesRead, final long contentLength) {
            String url = httpUrl.toString();
            final ProgressListener listener = listeners.get(url);
            if (listener == null) {
                return;
            }

            // Once the known length is reached, the listener is unregistered first. The final
            // callback still fires through the captured reference, and it is still notified, since
            // a missing stored step or bytes equal to the total make shouldNotify return true.
            if (contentLength >= 0 && contentLength <= bytesRead) {
                removeListener(url);
            }

            if (shouldNotify(url, bytesRead, contentLength, listener.getGranularity())) {
                Runnable rn = new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(bytesRead, contentLength);
                    }
                };

                // Posting to the main looper runs listener code on the UI thread, with the values
                // captured at the time of posting.
                handler.post(rn);
            }
        }
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final HttpUrl url;
        private final ResponseBody responseBody;
        private final ProgressAppGlideModule.UrlProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ProgressAppGlideModule.UrlProgressListener progressListener) {
            this.url = url;
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is wrapped once and cached, so repeated source() calls share one counter
            // instead of counting bytes twice.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }

            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // 每次读取数据会重新设置该变量
                    final long fullLength = (read == -1 && responseBody.contentLength() == -1) ? totalBytesRead : responseBody.contentLength();
                    if (read == -1) {
                        totalBytesRead = fullLength;
                    } else {
                        totalBytesRead += read;
                    }
                    progressListener.onProgress(url, totalBytesRead, fullLength);
                    return read;
                }
            };
        }
    }

    /**
     * Granularity is measured in percent steps; 0 means every read.
     */
    public interface ProgressListener {
        /**
         * 进度更新就会触发该回调
         */
        void onProgress(long bytesRead, long totalBytes);

        /**
         * 回调的步长
         */
        float getGranularity();
    }

    /**
     * 内部进度回调接口
     */
    private interface UrlProgressListener {
        void onProgress(HttpUrl httpUrl, long bytesRead, long totalBytes);
    }

}
