package com.beldedex.guozi.http;

/**
 * 当发起异步网络请求时 所需监听的回调接口。
 * 
 */
public interface JsonRequestCallback {

	/**
	 * 请求结束时回调。 <br>
	 * 该方法会在UI线程中执行，所以可以直接执行UI修改操作。<br>
	 * 
	 * @param json
	 *            ,请求结果对应的JSON字符串
	 */
	void onRequestFinish(String json);

}
