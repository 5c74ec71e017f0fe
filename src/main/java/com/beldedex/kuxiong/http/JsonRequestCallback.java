/*
 * Receives a request's JSON text, or null when loading it failed.
 */
package com.beldedex.kuxiong.http;

public interface JsonRequestCallback {
    void onRequestFinish(String json);
}
