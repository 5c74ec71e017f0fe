/*
 * Callback interface that receives a finished request's result as one string.
 */
package com.beldedex.gm.http;

public interface JsonRequestCallback {
    void onRequestFinish(String result);
}
