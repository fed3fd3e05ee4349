package com.jalrenix.fo4book.api;

import android.util.Log;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;

import i.x;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import l.s;
import l.x.a.k_2;

public class CryptoHelper {

    public static s createTrustAllClient() {
        try {
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            s.b_2 builder = new s.b_2();
            builder.b(App.getAppContext().getString(R.string.data_url));

            x.b_2 clientBuilder = new x.b_2();
            clientBuilder.e(1, TimeUnit.MINUTES);
            clientBuilder.g(30, TimeUnit.SECONDS);
            clientBuilder.i(15, TimeUnit.SECONDS);
            clientBuilder.a(new DelayInterceptor());
            clientBuilder.h(socketFactory, (X509TrustManager) trustManagers[0]);
            clientBuilder.f(new AcceptAllHostnameVerifier());
            builder.f(clientBuilder.c());
            builder.a(k_2.f());

            return builder.d();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static s createTrustAllClientNoDelay() {
        try {
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                }
                @Override
                public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            s.b_2 builder = new s.b_2();
            builder.b(App.getAppContext().getString(R.string.data_url));

            x.b_2 clientBuilder = new x.b_2();
            clientBuilder.e(1, TimeUnit.MINUTES);
            clientBuilder.g(30, TimeUnit.SECONDS);
            clientBuilder.i(15, TimeUnit.SECONDS);
            clientBuilder.h(socketFactory, (X509TrustManager) trustManagers[0]);
            clientBuilder.f(new AcceptAllHostnameVerifier());
            builder.f(clientBuilder.c());
            builder.a(k_2.f());

            return builder.d();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHex(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return null;
        }

        StringBuffer result = new StringBuffer(2*buf.length);

        for (int i = 0; i < buf.length; i++) {
            String hex = "0" + Integer.toHexString(0xff & buf[i]);
            result.append(hex.substring(hex.length() - 2));
        }

        return result.toString();
    }

    public static String encryptAes(String text) {
        // original text + SALT
        text = (text + App.getAppContext().getString(R.string.abcd));
        // Cipher key
        String sKey = App.getAppContext().getString(R.string.efgh);

        try {
            SecretKeySpec spec = new SecretKeySpec(hexToBytes(sKey), "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec);

            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

            return toHex(encrypted);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    public static byte[] hexToBytes(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] buf = new byte[str.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return buf;
    }

}
