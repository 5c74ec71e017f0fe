/*
 * Callback contract that receives one string message when a request finishes.
 */
package com.beldedex.kuaikuai.http;

public interface JsonRequestCallback {
    void onRequestFinish(String msg);
}
