/*
 * Checks that a TLS session's certificate matches the requested host name by handing both to the
 * platform's default HTTPS host name verifier and returning its answer.
 */
package com.jalrenix.fo4book.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
