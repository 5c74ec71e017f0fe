/*
 * Receives the body of a finished request as a JSON string.
 */
package com.beldedex.douyou.http;

public interface JsonRequestCallback {
     void onRequestFinish(String json);
}
