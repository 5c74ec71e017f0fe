/*
 * Sends xUtils3 GET or POST requests over TLS that trusts only a certificate bundled in the app's
 * assets, and relays the outcome to an HttpCallback. getHttpRequest and postHttpRequest just pick
 * the method. sendHttpRequest configures the RequestParams, builds a fresh SSLContext on each
 * call, and maps the xUtils callbacks onto onSuccess, onfailed and onFinished. The returned
 * Cancelable lets the caller abort the request. A null return means the SSL setup failed and
 * nothing was sent.
 */
package com.beldedex.guozi.utils;

import android.content.Context;
import android.util.Log;

import com.beldedex.guozi.MyApp;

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
 * 使用xutils 联网类 get post底层请求都使用这个类 请根据需要添加接口
 */
public class NetWorkUtils {

    private final static String TAG = "NetWorkUtils";
    /**
     * Reassigned by every getSSLContext call, so it holds only the most recent context.
     */
    private static SSLContext s_sSLContext = null;

    /**
     * sendHttpRequest applies this as the connect timeout, in milliseconds.
     */
    public static int DEFAULT_CACHE_EXPIRY_TIME = 30 * 1000; // 30s

    /**
     * Callers subclass this. onfailed and onFinished carry no details, and onFinished follows
     * success, error or cancellation.
     */
    abstract static class HttpCallback {
        public abstract void onSuccess(String result);
        public abstract void onfailed();
        public abstract void onFinished();
    }

    public static Callback.Cancelable getHttpRequest(RequestParams params, HttpCallback callback) {
        return sendHttpRequest(HttpMethod.GET, params, callback);
    }

    public static Callback.Cancelable postHttpRequest(RequestParams request, HttpCallback callback) {
        return sendHttpRequest(HttpMethod.POST, request, callback);
    }

    public static Callback.Cancelable sendHttpRequest(HttpMethod method, RequestParams request, final HttpCallback callback) {
        // A null request is replaced by empty params, which carry no URI.
        if (request == null) request = new RequestParams();
        // A maximum cache age of 0 makes xUtils go to the network rather than serve a cached
        // response.
        request.setCacheMaxAge(0); // 先取网络的数据
        request.setConnectTimeout(DEFAULT_CACHE_EXPIRY_TIME);
        String value = request.getUri();
        LogUtil.d("sendRequest: url = " + value);
        // The certificate is reloaded from assets and a new SSLContext is built for every request.
        SSLContext sslcontext = getSSLContext(MyApp.getApplication());
        if (sslcontext == null)
            return null;
        request.setSslSocketFactory(sslcontext.getSocketFactory());

        Callback.Cancelable cancelable = x.http().request(method, request, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "==> RequestCallBack.onSuccess()");
                // A null body triggers neither onSuccess nor onfailed, so the caller sees only
                // onFinished.
                if (result != null) callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "==> RequestCallBack.onError()");
                Log.e(TAG, "==> response：" + ex.getMessage() +
                        "\n==> error：" + isOnCallback);
                callback.onfailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // The caller's onFinished fires from onFinished, after success, error or cancellation.
                LogUtil.d("onCancelled");
            }

            @Override
            public void onFinished() {
                LogUtil.d("onFinished");
                callback.onFinished();
            }
        });

        return cancelable;
    }

    private static SSLContext getSSLContext(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Any failure here, such as a missing asset, a bad certificate or a keystore error,
            // returns null, and sendHttpRequest then sends nothing.
            InputStream caInput = context.getAssets().open("xiazaicc.com.crt");
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty keystore, so the one bundled certificate becomes
            // the only trust anchor for the TrustManagerFactory.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            s_sSLContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so the connection presents no client certificate.
            s_sSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());


            return  s_sSLContext;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
