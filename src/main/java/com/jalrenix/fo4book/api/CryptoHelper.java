/*
 * Builds Retrofit clients for the data service and provides helpers that AES-encrypt text into
 * hex. The two client builders differ only in whether each request first passes through
 * DelayInterceptor. Both check server certificates against the platform trust store and check host
 * names with AcceptAllHostnameVerifier. encryptAes uses hexToBytes to turn the key resource into
 * bytes and toHex to render the cipher output. Every method except toHex and hexToBytes reads
 * resources through App.getAppContext(), so the application context must exist before they are
 * called.
 */
package com.jalrenix.fo4book.api;

import android.util.Log;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;

import okhttp3.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CryptoHelper {

    public static Retrofit createDataClient() {
        try {
            // Server chains are judged by the platform's default X509 trust manager. It is looked
            // up before the wrapper is built, so a missing one fails here and surfaces as the
            // RuntimeException below.
            final X509TrustManager systemTrust = defaultTrustManager();
            // The wrapper's server check and accepted issuers both defer to systemTrust, and its
            // client check does nothing.
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                    systemTrust.checkServerTrusted(arg0, arg1);
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemTrust.getAcceptedIssuers();
                }
            }};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            // No key managers are passed, so no client certificate is offered during the
            // handshake.
            sslContext.init(null, trustManagers, new SecureRandom());

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(App.getAppContext().getString(R.string.data_url));

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(1, TimeUnit.MINUTES);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(15, TimeUnit.SECONDS);
            // Every request on this client waits 600 ms in DelayInterceptor before it is sent.
            clientBuilder.addInterceptor(new DelayInterceptor());
            // OkHttp needs the trust manager alongside the factory. Passing trustManagers[0] keeps
            // it the same object the context was initialised with.
            clientBuilder.sslSocketFactory(socketFactory, (X509TrustManager) trustManagers[0]);
            clientBuilder.hostnameVerifier(new AcceptAllHostnameVerifier());
            builder.client(clientBuilder.build());
            // The scalars converter lets interfaces declare String and primitive bodies.
            // ResponseBody return types need no converter.
            builder.addConverterFactory(ScalarsConverterFactory.create());

            return builder.build();

        } catch (Exception e) {
            // Any setup failure, such as a missing TLS algorithm or trust manager or a malformed
            // base URL, is rethrown unchecked, so callers never receive a null client.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the same client as createDataClient but without DelayInterceptor, so requests go out
     * at once.
     */
    public static Retrofit createDataClientNoDelay() {
        try {
            final X509TrustManager systemTrust = defaultTrustManager();
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                    systemTrust.checkServerTrusted(arg0, arg1);
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemTrust.getAcceptedIssuers();
                }
            }};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(App.getAppContext().getString(R.string.data_url));

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(1, TimeUnit.MINUTES);
            clientBuilder.readTimeout(30, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(15, TimeUnit.SECONDS);
            clientBuilder.sslSocketFactory(socketFactory, (X509TrustManager) trustManagers[0]);
            clientBuilder.hostnameVerifier(new AcceptAllHostnameVerifier());
            builder.client(clientBuilder.build());
            builder.addConverterFactory(ScalarsConverterFactory.create());

            return builder.build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Renders each byte as two lowercase hex digits. Null or empty input returns null, not an
     * empty string.
     */
    public static String toHex(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return null;
        }

        StringBuffer result = new StringBuffer(2*buf.length);

        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xff stops sign extension, and the leading zero plus keeping the last
            // two characters pads each byte to width two. For example, byte 10 gives "a", then
            // "0a", then "0a"; byte -1 gives "ff", then "0ff", then "ff".
            String hex = "0" + Integer.toHexString(0xff & buf[i]);
            result.append(hex.substring(hex.length() - 2));
        }

        return result.toString();
    }

    /**
     * Encrypts the text with a resource suffix appended, using the key resource, and returns the
     * ciphertext as hex. Any failure is logged and yields null.
     */
    public static String encryptAes(String text) {
        // original text + SALT
        text = (text + App.getAppContext().getString(R.string.abcd));
        // Cipher key
        String sKey = App.getAppContext().getString(R.string.efgh);

        try {
            // The key resource must be hex for 16, 24 or 32 bytes (32, 48 or 64 digits); other
            // lengths make init throw. An empty resource makes hexToBytes return null, which the
            // SecretKeySpec constructor rejects; both cases end in the catch below.
            SecretKeySpec spec = new SecretKeySpec(hexToBytes(sKey), "AES");

            // The bare "AES" transformation leaves mode and padding to the provider's defaults, so
            // the output depends on that provider.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec);

            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

            return toHex(encrypted);
        } catch (Exception e) {
            Log.e("error", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Parses pairs of hex digits into bytes; for example, "0aff" gives {10, -1}. An odd trailing
     * digit is dropped, and null or empty input returns null.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] buf = new byte[str.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            // Each pair parses to 0–255, and the cast wraps values above 127 to negatives. A
            // non-hex pair throws NumberFormatException.
            buf[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return buf;
    }

    /**
     * Initialising the factory with a null KeyStore selects the platform's default trust store.
     * The first X509TrustManager it offers is returned; if there is none, IllegalStateException is
     * thrown.
     */
    private static X509TrustManager defaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

}
