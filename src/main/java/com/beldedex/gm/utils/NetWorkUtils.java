/*
 * Sends xUtils HTTP requests whose TLS connections trust a certificate loaded from the app's
 * assets. getHttpRequest and postHttpRequest fix the method and delegate to sendHttpRequest.
 * sendHttpRequest disables caching, sets the connect timeout, builds an SSLContext through
 * getSSLContext and forwards xUtils' result events to the caller's HttpCallback. getSSLContext
 * reads the bundled X.509 certificate into an in-memory KeyStore on every call and also stores the
 * result in a shared static field. When no context can be built, no request is sent and null is
 * returned.
 */
package com.beldedex.gm.utils;

import android.content.Context;
import android.util.Log;

import com.beldedex.gm.MyApp;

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

public class NetWorkUtils {
    private static final String TAG = "NetWorkUtils";
    /**
     * Connect timeout in milliseconds (30000); it is public and non-final, so assigning it changes
     * every later request.
     */
    public static int DEFAULT_CACHE_EXPIRY_TIME = 1000 * 30;
    /**
     * Holds the context from the latest getSSLContext call; each call replaces it.
     */
    private static SSLContext s_sSLContext = null;

    public static Callback.Cancelable getHttpRequest(RequestParams params, HttpCallback callback) {
        return sendHttpRequest(HttpMethod.GET, params, callback);//get请求
    }

    public static Callback.Cancelable postHttpRequest(RequestParams params, HttpCallback callback) {
        return sendHttpRequest(HttpMethod.POST, params, callback);//post请求
    }

    public static Callback.Cancelable sendHttpRequest(HttpMethod method, RequestParams params, final HttpCallback callback) {
        // A null params becomes an empty RequestParams so the setters below have an object to act
        // on.
        if (params == null) {
            params = new RequestParams();
        }

        // A cache max age of 0 means responses are not served from the xUtils cache.
        params.setCacheMaxAge(0);
        params.setConnectTimeout(DEFAULT_CACHE_EXPIRY_TIME);

        String url = params.getUri();
        LogUtil.d("sendRequest: url = " + url);
        //使用内置证书校验服务器
        SSLContext sslContext = getSSLContext(MyApp.getApplication());
        Callback.Cancelable cancelable = null;
        // Certificate loading failed, so the caller gets null and the HttpCallback is never
        // invoked.
        if (null == sslContext) {
            return cancelable;
        } else {
            // Connections use sockets from a context whose trust store holds only the bundled
            // certificate.
            params.setSslSocketFactory(sslContext.getSocketFactory());//验证服务器
            cancelable = x.http().request(method, params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogUtil.d("onCancelled");

                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    Log.i(TAG, "==> RequestCallBack.onError()");
                    Log.e(TAG, "==> response：" + throwable.getMessage() + "\n==> error：" + isOnCallback);
                    // Errors are logged and reported through onfailed, without passing on the
                    // throwable.
                    callback.onfailed();
                }

                @Override
                public void onSuccess(String result) {
                    Log.i(TAG, "==> RequestCallBack.onSuccess()");
                    // A null body produces no success callback; onFinished below still runs after
                    // success, error or cancel.
                    if (result != null)
                        callback.onSuccess(result);
                }

                @Override
                public void onFinished() {
                    LogUtil.d("onFinished");
                    callback.onFinished();
                }
            });
        }
        return cancelable;
    }

    /**
     * Builds a TLS context on each call: it parses the asset certificate, stores it under the
     * alias trust in an empty KeyStore of the platform default type, and derives trust managers
     * from it. Any failure, such as a missing asset or a bad certificate, is printed and yields
     * null.
     */
    private static SSLContext getSSLContext(Context context) {
        SSLContext result = null;
        try {
            //生成证书
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = context.getAssets().open("xiazaicc.com.crt");
            Certificate crt = null;
            try {
                crt = certificateFactory.generateCertificate(inputStream);
            } finally {
                // The stream is closed even if parsing throws, and that exception then reaches the
                // outer catch.
                inputStream.close();
            }
            //创建密钥库KeyStore
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keystore = KeyStore.getInstance(keyStoreType);
            //load中的两个参数是密钥库文件的输入流和密钥
            keystore.load(null, null);
            keystore.setCertificateEntry("trust", crt);
            //获取信任证书管理器
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(keystore);
            //获得openSSL使用的安全套接字协议
            s_sSLContext = SSLContext.getInstance("TLS");
            //第一个参数是认证管理器数组，
            // 第二个是信任管理器数组，第三个是随机数源
            s_sSLContext.init(null, trustFactory.getTrustManagers(), new SecureRandom());
            result = s_sSLContext;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Caller-side callback for sendHttpRequest; it is package-private, so only classes in this
     * package can subclass it.
     */
    abstract static class HttpCallback {
        public abstract void onSuccess(String result);

        public abstract void onfailed();

        public abstract void onFinished();
    }

}
