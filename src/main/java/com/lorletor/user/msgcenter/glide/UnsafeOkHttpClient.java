/*
 * Builds an OkHttp 2 client that speaks only HTTP/1.1. Its TLS context is initialized with the
 * platform's default key and trust managers, and it checks host names with HttpsURLConnection's
 * default verifier. Any failure during setup is rethrown as an unchecked RuntimeException.
 */
package com.lorletor.user.msgcenter.glide;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.security.KeyManagementException;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {

        try{
            SSLContext sslContext = init(SSLContext.getInstance("TLS"));
            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setSslSocketFactory(socketFactory);
            // Offering only HTTP/1.1 means HTTP/2 and SPDY are never negotiated.
            okHttpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
            okHttpClient.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // The default verifier is looked up on every check, so a later
                    // HttpsURLConnection.setDefaultHostnameVerifier change takes effect.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });
            return okHttpClient;

        } catch (Exception e) {
            // This also wraps NoSuchAlgorithmException from SSLContext.getInstance.
            throw new RuntimeException(e);
        }
    }


    private static SSLContext init(SSLContext sslContext) {
        try {
            // Null key managers, trust managers and random source make JSSE use the installed
            // defaults.
            sslContext.init(null, null, null);
        } catch (KeyManagementException e) {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
        return sslContext;
    }
}
