/*
 * Sends GET or POST requests through xUtils3 over TLS that trusts only a certificate bundled in
 * the app's assets, and relays the outcome to an HttpCallback. Both public request methods
 * delegate to sendHttpRequest. That method builds a fresh SSLContext through getSSLContext on
 * every call and forwards success, error and completion to the callback.
 */
package com.beldedex.kuxiong.utils;

import android.content.Context;
import android.util.Log;

import com.beldedex.kuxiong.MyApp;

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
 * 网络请求工具类
 */
public class NetWorkUtils {
    private static final String TAG = "NetWorkUtils";
    private static SSLContext s_sSLContext = null;
    /**
     * In milliseconds; sendHttpRequest uses it as the connect timeout. It is public and non-final,
     * so a change affects later requests.
     */
    public static int DEFAULT_CACHE_EXPIRY_TIME = 30 * 1000;


    public static Callback.Cancelable getHttpRequest(RequestParams params, final HttpCallback callback) {
        return sendHttpRequest(HttpMethod.GET, params, callback);
    }

    public static Callback.Cancelable postHttpRequest(RequestParams params, final HttpCallback callback) {
        return sendHttpRequest(HttpMethod.POST, params, callback);
    }

    public static Callback.Cancelable sendHttpRequest(HttpMethod httpMethod, RequestParams params, final HttpCallback callback) {

        // A null params object is replaced by an empty one.
        if (null == params) {
            params = new RequestParams();
        }
        params.setCacheMaxAge(0);
        params.setConnectTimeout(DEFAULT_CACHE_EXPIRY_TIME);
        String url = params.getUri();
        LogUtil.d("sendRequest: url = " + url);
        SSLContext sslContext = getSSLContext(MyApp.getApplication());
        // If the certificate cannot be loaded, null is returned and the callback is never invoked,
        // so callers must check for null.
        if (null == sslContext) {
            return null;
        }
        params.setSslSocketFactory(sslContext.getSocketFactory());
        return x.http().request(httpMethod, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException msg) {
                LogUtil.d("onCancelled");
            }

            @Override
            public void onError(Throwable response, boolean error) {
                Log.i(TAG, "==> RequestCallBack.onError()");
                Log.e(TAG, "==> response：" + response.getMessage() + "\n==> error：" + error);
                // Errors reach the callback as onfailed without the cause, which is only logged.
                callback.onfailed();

            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "==> RequestCallBack.onSuccess()");
                // A null result produces no onSuccess call, though onFinished still follows.
                if (result != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onFinished() {
                LogUtil.d("onFinished");
                // xUtils calls onFinished after success, error or cancellation, so every started
                // request gets this call; cancellation itself is not forwarded.
                callback.onFinished();
            }
        });
    }

    private static SSLContext getSSLContext(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            String webUrl = "xiazaicc.com";
            // The certificate is read from a .crt asset; a missing or unreadable asset throws and
            // ends in a null return.
            InputStream caInput = context.getAssets().open(webUrl + ".crt");
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // An empty key store is loaded, then the single bundled certificate is added under the
            // alias trust, so only servers chaining to it are accepted.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            s_sSLContext = SSLContext.getInstance("TLS");
            // 使用信任内置证书的TrustManager初始化sslContext
            s_sSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            return s_sSLContext;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Package-private, so only classes in this package can supply the callback the public methods
     * take.
     */
    static abstract class HttpCallback {
        public abstract void onSuccess(String result);

        public abstract void onfailed();

        public abstract void onFinished();
    }
}
