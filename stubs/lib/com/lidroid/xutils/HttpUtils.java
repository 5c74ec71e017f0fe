/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves: only the GET the app calls. The
 * request runs on a worker thread over HttpURLConnection; its answer is handed to the callback on
 * the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        EXECUTOR.execute(() -> {
            try {
                // Words in the URL are sent percent-encoded as UTF-8, as xUtils 2 sent them; what
                // the caller has encoded already is sent as it is.
                StringBuilder ascii = new StringBuilder();
                for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
                    ascii.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
                conn.setRequestMethod(method.name());
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() >= 300) {
                    throw new HttpException(conn.getResponseCode() + " " + conn.getResponseMessage());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                ResponseInfo<String> info = new ResponseInfo<>(body.toString("UTF-8"));
                post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                post(() -> callBack.onFailure(error, error.getMessage()));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
