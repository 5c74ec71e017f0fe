/*
 * Fetches JSON for a URL through a three-minute file cache kept in the app's cache directory.
 * requestData builds the full URL from a base and sorted parameters and derives a cache file from
 * it. It then either reads that file on a background AsyncTask or issues an xUtils GET. Both paths
 * end in JsonRequestCallback.onRequestFinish, with null on failure. A successful network response
 * is written back to the same file, and that file's modification time starts a new validity
 * window.
 */
package com.beldedex.guozi.utils;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.beldedex.guozi.MyApp;
import com.beldedex.guozi.http.JsonRequestCallback;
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
 * 网络工具类
 * 
 */
public class NetUtils {

	/**
	 * 缓存过期时间.
	 */
	public static final long VALID_TIME = 3 * 60 * 1000;

	protected static final Object TAG = NetUtils.class;

	/**
	 * 请求服务器数据。 NetUtils 首先检查缓存是否过期。如果缓存没有过期，则直接从缓存读取数据。如果缓存过期，则启动
	 * HttpUtils 组件异步获取服务器数据，获取到数据以后，通过 JsonRequestCallback 对象回传。
	 * 
	 * @param baseUrl
	 *            服务器url
	 * @param requestKeys
	 *            请求key/value 对
	 * @param jsonRequestCallback
	 *            请求结果回调监听对象
	 */
	public static void requestData(String baseUrl, TreeMap<String, String> requestKeys, JsonRequestCallback jsonRequestCallback) {
		// 根据Url 和对应的key/value 对创建一个完整的URL.
		final String requestUrl = createRequestUrl(baseUrl,requestKeys);
		Logger.i(TAG, "requestUrl = " + requestUrl);

		// 1.检查对应URL数据本地是否有缓存
		final File cacheFile = getCacheFile(requestUrl);
		// A cache hit is still delivered asynchronously, after a one-second pause, so the callback
		// never runs during this call.
		if (cacheFileIsValid(cacheFile)) {
			// 2.如果缓存有效,通过缓存模式进网络访问
			getDataFromCache(cacheFile, jsonRequestCallback);
		} else {
			// 3.如果缓存无效,通过普通的网络加载模式进网络访问
			getDataFromNet(requestUrl, jsonRequestCallback);
		}
	}

	/**
	 * Keys are appended in TreeMap order, so equal parameter maps always produce the same URL and
	 * the same cache file name. Values are URL-encoded before they are appended.
	 */
	private static String createRequestUrl(String baseUrl,
                                           TreeMap<String, String> requestKeys) {
		String requestUrl = baseUrl;
		// 如果有参数,拼接成完整的的请求URL
		if (requestKeys != null && !requestKeys.isEmpty()) {
			StringBuffer sb = new StringBuffer();// 请求URL的参数部分
			for (String key : requestKeys.keySet()) {
				String value = requestKeys.get(key);
				try {
					// Values must be non-null. URLEncoder.encode throws on null, and only
					// UnsupportedEncodingException is caught here.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Each pair gets a leading '&'. For example, a base ending in "?" with {page=2}
				// becomes "...?&page=2".
				sb.append("&").append(key).append("=").append(value);
			}
			requestUrl += sb.toString();
		}
		return requestUrl;
	}

	private static File getCacheFile(String requestUrl) {
		File cacheFile = null;
		try {
			// 对网址进行UTF-8编码后作为文件名,避免特殊字符导致文件无法保存
			String name = URLEncoder.encode(requestUrl, "UTF-8");
			cacheFile = new File(MyApp.getContext().getCacheDir(), name);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cacheFile;
	}

	/**
	 * 检查缓存文件是否有效。 <br>
	 * 1.缓存文件为空和存在的情况下做判断<br>
	 * 2.通过比较当前时间和缓存文件上次修改时间的时间差.<br>
	 * 3.缓存最大过期时间定义为常量VALID_TIME<br>
	 */
	private static boolean cacheFileIsValid(File cacheFile) {
		// Example: a file written 2 minutes ago is valid, since 120000 < 180000 ms. At 3 minutes
		// or later, or if the file is missing, the network path runs instead.
		return (cacheFile != null && cacheFile.exists() && (System
				.currentTimeMillis() - cacheFile.lastModified()) < VALID_TIME);
	}

	/*
	 * 从缓存中读取json数据异步任务 将FileReader字符输入流包装成BufferedReader缓冲输入流
	 * 再通过StringBuffer拼串读取返回json数据
	 */
	private static void getDataFromCache(final File cacheFile, final JsonRequestCallback jsonRequestCallback) {
		// IO操作读取文本是耗时操作.必须在子线程执行,再通过onPostExecute方法将json数据回传给jsonRequestCallback实现类
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Waits one second on the background thread before each cache read.
				SystemClock.sleep(1000);
				String json = null;
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(cacheFile));
					StringBuffer stringBuffer = new StringBuffer();
					// 通过StringBuffer拼成字符串
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Each line gets a trailing newline, so the returned text can end with one
						// more '\n' than the stored JSON.
						stringBuffer.append(line).append("\n");
					}
					json = stringBuffer.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(reader);
				}
				return json;
			};

			// onPostExecute runs on the main thread, which matches the JsonRequestCallback
			// contract that UI changes are allowed.
			@Override
			protected void onPostExecute(String json) {
				// 在主线程中回调json数据
				jsonRequestCallback.onRequestFinish(json);
			}
		}.execute();
	}

	/**
	 * 从网络获取数据。
	 */
	private static void getDataFromNet(final String requestUrl, final JsonRequestCallback jsonRequestCallback) {
		System.out.println("____________________________");

		HttpUtils httpUtils = new HttpUtils();
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 和缓存一样,需要做保存JSON文本到缓存文件的操作
				String json = responseInfo.result;
				// The response is cached before the caller is notified, so a repeat of this
				// request within VALID_TIME reads the file instead of the network.
				cacheJson(json, requestUrl);
				jsonRequestCallback.onRequestFinish(json);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure reaches the caller only as a null json, so every callback has to handle
				// null.
				Logger.e(TAG, msg, error);
				// 请求失败
				jsonRequestCallback.onRequestFinish(null);
			}
		};
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, callBack);
	}

	/**
	 * 缓存json数据.
	 * 将json文本存入缓存文件,第一个参数是json字符参数，第二个参数是请求地址即获取缓存地址。
	 * 通过BufferedWriter缓存输出流中转FileWriter字符输出流,再通过write写入缓存内容
	 * 
	 * @param json
	 * @param requestUrl
	 */
	protected static void cacheJson(String json, String requestUrl) {
		File cacheFile = getCacheFile(requestUrl);
		BufferedWriter writer = null;
		try {
			// FileWriter truncates any older cache file for this URL. A failed write is only
			// printed and is not reported to the caller.
			writer = new BufferedWriter(new FileWriter(cacheFile));
			writer.write(json);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}
}
