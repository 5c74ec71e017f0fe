/*
 * Fetches JSON for a URL with a three-minute disk cache. requestData builds the full URL and maps
 * it to a file in the app cache directory. It then either reads that file on a background thread
 * or performs an xUtils GET, whose body is written back to the file before being handed on. Either
 * path ends in one onRequestFinish call, with null on failure. getCacheFile's URL-to-file mapping
 * is shared by the read and write sides, so both must be given the same request URL.
 */
package com.beldedex.kuxiong.utils;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.beldedex.kuxiong.MyApp;
import com.beldedex.kuxiong.http.JsonRequestCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

/**
 * 联网请求数据的工具类
 */
public class NetUtils {

    protected static final Object TAG = NetUtils.class;

    /**
     * 180000 ms, compared against the cache file's last-modified time, so each write restarts the
     * window.
     */
    public static final long VALID_TIME = 1000 * 60 * 3;// 数据存在的合法时间，为3分钟。只要距离缓存修改的时间大于3分钟就认为数据无效。

    /**
     * 联网获取网络请求的方法
     * @param url 请求路径
     * @param jsonRequestCallback 回调函数
     */
    public static void requestData(String url, TreeMap<String, String> params ,
            final JsonRequestCallback jsonRequestCallback) {
        // 构建url和请求数据，生成请求的URL
        final String requestUrl = createRequestUrl(url, params);
        Logger.i(TAG, "requestUrl = " + requestUrl);

        // 从requestUrl来获取一个对于该url的缓存文件。（根据一个url获取一个不重复的文件名）
        File cacheFile = getCacheFile(requestUrl);

        // 确定 该缓存文件 是否有效。（存在+更新时间够新） 就从缓存获取数据， 否则联网获取数据并更新缓存
        if (cacheFileIsValid(cacheFile)) {
            // Both branches return at once; the callback fires later, on the main thread for the
            // cache path.
            getDataFromCache(cacheFile, jsonRequestCallback);
        } else {
            getDataFromNet(requestUrl, jsonRequestCallback);
        }
    }

    /**
     * 创建url和请求参数合成的请求路径的方法
     * @param url
     * @param params
     * @return
     */
    private static String createRequestUrl(String url, TreeMap<String, String> params) {
        // TreeMap iterates keys in sorted order, so equal parameters yield the same URL and cache
        // file. For example, a base ending in ? with {page=2, key=a b} gives ?&key=a+b&page=2.
        String requestUrl = url;
        if (params == null || params.isEmpty()) {
            // 如果没有参数，就返回原url
            return requestUrl;
        } else {
            StringBuffer sb = new StringBuffer();
            // 遍历所有的键值对，依次加到sb中
            for (String key : params.keySet()) {
                // Each pair, the first included, gets a leading &; only the value is encoded, not
                // the key.
                sb.append("&").append(key).append("=").append(encodeParam(params.get(key)));
            }
            // 把参数值拼接到原url后面
            requestUrl = requestUrl + sb.toString();
            return requestUrl;
        }
    }

    /**
     * 对参数值进行URL编码
     */
    private static String encodeParam(String value) {
        // A null value is returned as is, and the StringBuffer then appends it as the text null.
        if (value == null) {
            return value;
        }
        try {
            // URLEncoder turns spaces into + and escapes & and =, so a value cannot split into
            // extra pairs.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * 获取该requestUrl对应意一个缓存文件
     *
     * @return
     */
    private static File getCacheFile(String requestUrl) {
        File cacheFile = null;
        try {
            // 将requestUrl进行URL编码后作为缓存文件名
            String cacheFileName = URLEncoder.encode(requestUrl, "UTF-8");
            // 通过获取缓存文件夹 + 缓存文件名 构造一个对应的初始的缓存File对象
            cacheFile = new File(MyApp.getContext().getCacheDir(), cacheFileName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cacheFile;
    }

    /**
     * 判断缓存文件是否有效
     * <p>
     * 确认缓存文件有效性的规则：如果该缓存文件存在，并且规定的有效时间范围内就认为缓存有效
     *
     * @param cacheFile
     * @return
     */
    private static boolean cacheFileIsValid(File cacheFile) {
        // Invalid when the file is null or missing, or was last modified 3 minutes or more ago.
        return cacheFile != null && cacheFile.exists()
                && System.currentTimeMillis() - cacheFile.lastModified() < VALID_TIME;
    }

    /**
     * 从本地（硬盘）获取数据.
     *
     * 读取缓存文件内容，最后记得关闭。调用回调方法，返回读取的json字符串数据，读取失败时返回null。
     *
     * @param cacheFile
     */
    private static void getDataFromCache(final File cacheFile, final JsonRequestCallback jsonRequestCallback) {
        // 在子线程读取缓存文件
        new AsyncTask<Void, Void, String>() {
            // Runs off the main thread; the one-second sleep before reading delays every cache hit
            // by at least that long.
            @Override
            protected String doInBackground(Void... params) {
                // 线程睡一下
                SystemClock.sleep(1000);
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(cacheFile));
                    // 相对略大的数据时可以使用该类
                    StringBuffer sb = new StringBuffer();
                    String line;
                    // Each line gets a trailing newline, so the returned text ends with one even
                    // if the file did not.
                    while ((line = reader.readLine()) != null) {
                        // 读取一行后自动加一个回车换行
                        sb.append(line).append("\n");
                    }
                    // 得到读取的缓存内容中的json
                    String json = sb.toString();
                    return json;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(reader);
                }
                // Reached only after an exception, so the callback then receives null.
                return null;
            }

            @Override
            protected void onPostExecute(String json) {
                // 读取完毕后, 调用回调方法，返回json字符串数据.
                jsonRequestCallback.onRequestFinish(json);
            }
        }.execute();
    }

    /**
     * 从网上获取数据
     *
     * @param requestUrl
     * @param jsonRequestCallback
     */
    private static void getDataFromNet(final String requestUrl, final JsonRequestCallback jsonRequestCallback) {
        System.out.println("____________________________");
        // 使用XUtil框架来简化联网操作.
        HttpUtils httpUtils = new HttpUtils();
        // 创建RequestCallBack() 匿名内部类对象，在获取请求信息的回调方法中实现工作.
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            // The cache write happens synchronously on this callback's thread, before the caller
            // is notified.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 通过回调方法通过json字符串
                String json = responseInfo.result;
                // 并yong将获得的json信息缓存一份到硬盘中，供下次读取时使用
                cacheJson(json, requestUrl);
                // 再次调用接口的回调方法，返回json字符串数据.
                jsonRequestCallback.onRequestFinish(json);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures write nothing, so an older file stays on disk but is ignored once it is
                // past VALID_TIME.
                Logger.e(TAG, msg, error);
                // 得到错误信息后，调用回调方法返回json为null
                jsonRequestCallback.onRequestFinish(null);
            }
        };
        // 自动在子线程发送get请求获取数据
        httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, callBack);

    }

    /**
     * 把json缓存到硬盘
     * @param json
     * @param requestUrl
     */
    protected static void cacheJson(String json, String requestUrl) {
        // 先获得保存到硬盘时需要的文件名, 通过获取对应的缓存文件对象
        File cacheFile = getCacheFile(requestUrl);
        BufferedWriter writer = null;
        try {
            // 将json写到对应的文件(当前线程).外面也可以将其放到子线程处理
            writer = new BufferedWriter(new FileWriter(cacheFile));
            writer.write(json);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

}
