/*
 * Wraps the org.xutils x.http() client for GET and POST calls. Before each request, a TLS context
 * is built that trusts only a certificate loaded from the app's assets. Library callbacks are then
 * forwarded to the caller's HttpCallback. If that context cannot be built, no request is sent,
 * null is returned, and none of the callback methods is called.
 */
package com.beldedex.ottt.utils;

import android.content.Context;
import android.util.Log;

import com.beldedex.ottt.MyApp;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 * 利用xUtils框架网络请求
 *
 */
public class NetWorkUtils {

    private static final String TAG = "NetWorkUtils";
    /**
     * Reassigned on every getSSLContext call; each request builds a fresh context.
     */
    private static SSLContext s_sSLContext = null;
    /**
     * Passed as the connect timeout in milliseconds: 30 * 1000 = 30000 ms.
     */
    public static int DEFAULT_CACHE_EXPIRY_TIME = 30 * 1000;

    /**
     * Fixes the method to GET and delegates everything else to sendHttpRequest.
     */
    public static Callback.Cancelable getHttpRequest(RequestParams params, HttpCallback callback) {

        HttpMethod method = HttpMethod.GET;


        return sendHttpRequest(method, params, callback);

    }

    /**
     * Same as getHttpRequest but with POST.
     */
    public static Callback.Cancelable postHttpRequest(RequestParams params, HttpCallback callback) {

        HttpMethod method = HttpMethod.POST;


        return sendHttpRequest(method, params, callback);

    }

    public static Callback.Cancelable sendHttpRequest(HttpMethod method, RequestParams params, final HttpCallback callback) {
        // A null params becomes an empty RequestParams, which carries no URI.
        if (params == null) {
            params = new RequestParams();
        }
        // A max age of 0 keeps the library from treating any stored response as fresh.
        params.setCacheMaxAge(0);
        params.setConnectTimeout(DEFAULT_CACHE_EXPIRY_TIME);
        String url = params.getUri();
        LogUtil.d("sendRequest: url = " + url);
        // When the context is null, the method falls through to return null, so callers must
        // handle a null Cancelable.
        SSLContext postSslContext = getSSLContext(MyApp.getApplication());
        if (postSslContext != null) {
            // Connections use a socket factory from the context that trusts only the asset
            // certificate.
            params.setSslSocketFactory(postSslContext.getSocketFactory());
            return x.http().request(method, params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogUtil.d("onCancelled");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i(TAG, "==> RequestCallBack.onError()");
                    Log.e(TAG, "==> response：" + ex.getMessage() + "\n==> error：" + isOnCallback);
                    // The caller receives no exception or message, only the failure signal.
                    callback.onfailed();

                }

                @Override
                public void onSuccess(String result) {
                    Log.i(TAG, "==> RequestCallBack.onSuccess()");
                    // A null result skips onSuccess, so the caller sees only onFinished.
                    if (result != null)
                        callback.onSuccess(result);
                }

                @Override
                public void onFinished() {
                    // The library's onFinished is forwarded after success, error or cancel.
                    LogUtil.d("onFinished");
                    // Callers get onFinished after onSuccess or onfailed, and also after a cancel,
                    // which has no separate callback.
                    callback.onFinished();
                }
            });
        }
        return null;

    }


    /**
     * Builds a TLS SSLContext from a KeyStore that holds one certificate, read from the assets
     * file and stored under the alias "trust". Any exception, such as a missing asset or an
     * unparsable certificate, is printed and yields null.
     */
    private static SSLContext getSSLContext(Context context) {

        SSLContext postSslContext = null;

        try {
            //Server authentication
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            //Load the trusted certificate from assets
            InputStream caInput = context.getAssets().open("xiazaicc.com.crt");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {//Close all streams
                // The asset stream is closed even when certificate parsing throws.
                caInput.close();
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty keystore, which must happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            s_sSLContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; only server trust is
            // configured.
            s_sSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());

            postSslContext = s_sSLContext;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return postSslContext;
    }

    /**
     * Package-private, so only classes in this package can subclass it. Implementations receive
     * one of onSuccess or onfailed, or neither when the request is cancelled or the result is
     * null, followed by onFinished.
     */
    abstract static class HttpCallback {

        public abstract void onFinished();

        public abstract void onfailed();

        public abstract void onSuccess(String result);
    }
}
