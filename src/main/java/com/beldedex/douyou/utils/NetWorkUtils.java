/*
 * Sends GET or POST requests through the xUtils HTTP client, over TLS that trusts only a
 * certificate shipped in the app assets, and relays the result to an HttpCallback. The two public
 * helpers pick the method; sendHttpRequest prepares the parameters, builds a fresh SSLContext
 * through getSSLContext on each call, and adapts the library's callback to HttpCallback.
 */
package com.beldedex.douyou.utils;

import android.content.Context;
import android.util.Log;

import com.beldedex.douyou.MyApp;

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
    /**
     * Used below as the connect timeout in milliseconds, so 30000 is 30 seconds; being public and
     * non-final, reassigning it changes every later request.
     */
    public static int DEFAULT_CACHE_EXPIRY_TIME = 30000;
    private static final String TAG = "NetWorkUtils";

    public static Callback.Cancelable getHttpRequest(RequestParams requestParams,HttpCallback httpCallback){
        return sendHttpRequest(HttpMethod.GET,requestParams,httpCallback);

    }

    public static Callback.Cancelable postHttpRequest(RequestParams requestParams, HttpCallback httpCallback){
        return sendHttpRequest(HttpMethod.POST,requestParams,httpCallback);

    }

    /**
     * Returns the library's cancel handle, or null when no TLS context could be built; then no
     * callback method ever runs, so callers must check for null.
     */
    public static Callback.Cancelable sendHttpRequest(final HttpMethod method, RequestParams params, final HttpCallback
            callback){
        if (params == null) {
            params = new RequestParams();
        }
        // Max age 0 keeps the library from answering with a cached response.
        params.setCacheMaxAge(0);
        params.setConnectTimeout(DEFAULT_CACHE_EXPIRY_TIME);
        String url = params.getUri();
        LogUtil.d("sendRequest: url = " + url);
        SSLContext sslContext= getSSLContext(MyApp.getApplication());
        if (sslContext!=null){
            params.setSslSocketFactory(sslContext.getSocketFactory());
            return   x.http().request(method, params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException msg) {
                    // Cancellation is reported through onFinished below, not through onfailed.
                    LogUtil.d("onCancelled");
                }

                @Override
                public void onError(Throwable response, boolean error) {
                    Log.i(TAG,"==> RequestCallBack.onError()");
                    // Only errors go to onfailed; the library's own onFinished below then
                    // reaches the caller's onFinished.
                    Log.e(TAG,"==> response："+response.getMessage () + "\n==> error："+error);
                    callback.onfailed();
                }

                @Override
                public void onSuccess(String result) {
                    Log.i(TAG,"==> RequestCallBack.onSuccess()");
                    // A null body calls neither onSuccess nor onfailed; only onFinished reaches
                    // the caller.
                    if (result != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFinished() {
                    LogUtil.d("onFinished");
                    callback.onFinished();
                }
            });
        }else{
            return null;
        }

    }

    private static SSLContext s_sSLContext=null;
    /**
     * Builds a TLS context whose trust managers accept only chains ending at the X.509 certificate
     * in assets; any failure, such as a missing asset or bad certificate, is printed and yields
     * null.
     */
    private static SSLContext getSSLContext(Context context){
        try {
            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            Certificate cer = null;
            InputStream inputStream=context.getAssets().open("xiazaicc.com.crt");
            try{
                cer=cerFactory.generateCertificate(inputStream);
            }finally {
                inputStream.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store; setCertificateEntry throws if the
            // store was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", cer);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            s_sSLContext = SSLContext.getInstance("TLS");
            // 只信任 assets 中的证书
            s_sSLContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            return s_sSLContext;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


     /**
     * 自定义回调接口
     */
     abstract static class HttpCallback {
        /**
         * The caller gets onSuccess or onfailed, then onFinished; a cancel or a null body brings
         * only onFinished.
         */
        public abstract void onSuccess(String result);
        public abstract void onfailed();

        public abstract void onFinished();
    }
}
