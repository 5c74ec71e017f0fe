package com.beldedex.ottt.http;

/**
 * 网络请求结果回调
 */
public interface JsonRequestCallback {
    //请求结束时回调，json为空表明请求出错了
    void onRequestFinish(String json);
}
