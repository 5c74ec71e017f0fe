/*
 * Fetches JSON by HTTP GET and caches each response as a file. requestData builds the URL from a
 * sorted parameter map, derives a cache file from that URL, and checks whether the file is younger
 * than VALID_TIME. A fresh file is read on a background AsyncTask; otherwise xUtils HttpUtils
 * sends the request, and cacheJson writes the response before the caller is notified. Every path
 * ends in exactly one onRequestFinish call, with null meaning failure.
 */
package com.beldedex.ottt.utils;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.beldedex.ottt.MyApp;
import com.beldedex.ottt.http.JsonRequestCallback;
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

public class NetUtils {
	/**
	 * Logging tag passed to Logger.
	 */
	protected static final Object TAG = NetUtils.class;
	//缓存时间  3分钟
	public static final long VALID_TIME = 1000 * 60 * 3;

	/**
	 * 网络请求方法
	 * @param url
	 * @param map
	 * @param jsonRequestCallback
	 */
	public static void requestData(final String url, TreeMap<String, String> map, final JsonRequestCallback jsonRequestCallback) {
		// The full URL doubles as the cache key, so identical parameters reuse the same file.
		String requestUrl = createRequestUrl(url, map);
		Logger.i(TAG, "requestUrl = " + requestUrl);
		// If encoding fails, the file is null; cacheFileIsValid then returns false and the request
		// goes to the network.
		File file = getCacheFile(requestUrl);
		//如果文件没有过期, 就从本地获取数据
		if (cacheFileIsValid(file)) {
			getDataFromCache(file, jsonRequestCallback);
		} else {
			getDataFromNet(requestUrl, jsonRequestCallback);
		}
	}


	//发送网络请求之前, 需要先拼接getUrl地址, 才能发送请求
	private static String createRequestUrl(String url, TreeMap<String, String> map) {
		// 如果使用GET请求方式, 请求的参数Url地址, 必须要拼接地址
		// 地址格式:  http://aa.bb.cc?ee=dd&ff=rr&gg=gg
		String requestUrl = url;
		// A null or empty map leaves the URL exactly as given.
		if(map != null && !map.isEmpty()){
			StringBuffer content = new StringBuffer();
			// TreeMap iterates in key order, so the same parameters always build the same URL and
			// hit the same cache file. Values are URL-encoded before they are appended.
			for (String key : map.keySet()) {
				String value = map.get(key);
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Each pair is prefixed with "&". For example, {a=1, b=x y} gives "&a=1&b=x+y".
				content.append("&").append(key).append("=").append(value);
			}
			requestUrl += content.toString();
		}
		return requestUrl;
	}

	//根据请求地址  获取 缓存文件
	private static File getCacheFile(final String requestUrl) {
		// Returns null only when UTF-8 encoding throws.
		File file = null;
		try {
			//将Url地址转码, 因为file文件不能识别 斜杆"/"
			String cacheNameFile = URLEncoder.encode(requestUrl, "UTF-8");
			// 拿到缓存文件对象
			file = new File(MyApp.getContext().getCacheDir(), cacheNameFile);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return file;
	}

	private static boolean cacheFileIsValid(File file) {
		// A cache entry is valid while it is less than 180000 ms old. A file written 2 minutes ago
		// is used; one written 4 minutes ago triggers a new request.
		return file != null && file.exists() && System.currentTimeMillis() - file.lastModified() < VALID_TIME;
	}

	private static void getDataFromCache(final File file, final JsonRequestCallback jsonRequestCallback) {
		// The file is read off the main thread, and onPostExecute hands the result back on the
		// main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Every cache hit waits one second before reading.
				SystemClock.sleep(1000);
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(file));
					StringBuffer content = new StringBuffer();
					String line;
					while((line = reader.readLine()) != null){
						// A "\n" is appended after every line, including the last, so the returned
						// text can end with an extra newline the server did not send.
						content.append(line).append("\n");
					}
					return content.toString();
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(reader);
				}
				// A read error yields null, the same failure signal the network path uses.
				return null;
			}

			@Override
			protected void onPostExecute(String result){
				jsonRequestCallback.onRequestFinish(result);
			}
		}.execute();
	}

	private static void getDataFromNet(final String requestUrl, final JsonRequestCallback jsonRequestCallback) {
		System.out.println("____________________________");
		HttpUtils httpUtils = new HttpUtils();
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				//缓存json数据
				cacheJson(json, requestUrl);
				jsonRequestCallback.onRequestFinish(json);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Logger.e(TAG, msg, e);
				// A failed request reports null and leaves any older cache file untouched.
				jsonRequestCallback.onRequestFinish(null);
			}
		};
		httpUtils.send(HttpRequest.HttpMethod.GET,requestUrl,callBack);
	}

	/**
	 * Overwrites the whole file with the latest JSON. A null file from getCacheFile makes the
	 * FileWriter constructor throw, which the catch absorbs.
	 */
	protected static void cacheJson(String json, String requestUrl) {
			File file = getCacheFile(requestUrl);
			BufferedWriter writer = null;
			try {
				// FileWriter:写数据使用的流
				writer = new BufferedWriter(new FileWriter(file));
				//写入json字符串
				writer.write(json);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				IOUtils.closeQuietly(writer);
			}
	}
}
