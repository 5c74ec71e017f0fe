/*
 * Sends xUtils HTTP requests over TLS that trust one certificate bundled in the app assets.
 * getHttpRequest and postHttpRequest only choose the method. sendHttpRequest turns off caching,
 * sets the timeout, installs a socket factory from getSSLContext, and forwards the xUtils
 * callbacks to the caller's HttpCallback. getSSLContext rebuilds the context from the asset on
 * every call. If it cannot be built, no request is sent and null is returned instead of a
 * Cancelable.
 */
package com.beldedex.kuaikuai.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.beldedex.kuaikuai.MyApp;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 公共类
 */
@SuppressWarnings("deprecation")
public class NetWorkUtils {

    private static final String TAG = "NetWorkUtils";

    /**
     * Callers get onSuccess with the body, onfailed on error, and onFinished after either, or after
     * a cancellation.
     */
    abstract static class HttpCallback {
        public abstract void onSuccess(String jsonStr);

        public abstract void onFinished();

        public abstract void onfailed();
    }

    /**
     * 默认连接超时时间 (毫秒)
     */
    public static int DEFAULT_CACHE_EXPIRY_TIME = 30 * 1000;

    public static Callback.Cancelable getHttpRequest(RequestParams params, HttpCallback callback) {
        return sendHttpRequest(HttpMethod.GET, params, callback);
    }

    public static Callback.Cancelable postHttpRequest(RequestParams params, HttpCallback callback) {
        return sendHttpRequest(HttpMethod.POST, params, callback);
    }

    /**
     * A null params is replaced by a fresh RequestParams with no URI before the caching and
     * timeout settings are applied.
     */
    public static Callback.Cancelable sendHttpRequest(HttpMethod method, RequestParams params, final HttpCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        params.setCacheMaxAge(0);
        // The connect timeout is 30000 ms; because the field is public and not final, changing it
        // affects every later request.
        params.setConnectTimeout(DEFAULT_CACHE_EXPIRY_TIME);
        String url = params.getUri();
        LogUtil.d("sendRequest: " + "url = " + url);

        SSLContext sSLContext = getSSLContext(MyApp.getApplication());
        // When null is returned here the caller gets no callbacks at all, not even onFinished, so
        // it must check the returned value.
        if (sSLContext == null) {
            return null;
        }
        SSLSocketFactory ssf = sSLContext.getSocketFactory();
        params.setSslSocketFactory(ssf);

        Callback.Cancelable cancelable = x.http().request(method, params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                // Cancellation is reported to the caller through onFinished below.
                LogUtil.d("onCancelled");
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.i(TAG, "==> RequestCallBack.onError()");
                Log.e(TAG, "==> response：" + arg0.getMessage() + "\n==> error：" + arg1);
                // The caller learns only that the request failed; the Throwable and its flag are
                // logged above but not passed on.
                callback.onfailed();
            }

            @Override
            public void onSuccess(String arg0) {
                Log.i(TAG, "==> RequestCallBack.onSuccess()");
                // A null body triggers neither onSuccess nor onfailed, so the caller sees only
                // onFinished.
                if (null != arg0) {
                    callback.onSuccess(arg0);
                }
            }

            @Override
            public void onFinished() {
                // The caller's onFinished is invoked here, after success, error or cancellation.
                LogUtil.d("onFinished");
                callback.onFinished();
            }
        });

        return cancelable;
    }

    /**
     * Holds the most recently built context; each getSSLContext call replaces it.
     */
    private static SSLContext s_sSLContext = null;

    private static SSLContext getSSLContext(Context context) {
        SSLContext result = null;
        try {
            AssetManager assetManager = context.getAssets();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The certificate loaded from this asset is the only trust anchor, so servers whose
            // chain does not lead to it fail the handshake and end in onError.
            InputStream caInput = assetManager.open("xiazaicc.com.crt");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty keystore, which is needed before the certificate
            // entry can be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            s_sSLContext = SSLContext.getInstance("TLS");
            // No key managers are given, so the client presents no certificate of its own.
            s_sSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            result = s_sSLContext;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
