/*
 * Declares a two-outcome callback, with one method for success and one for failure.
 */
package com.beldedex.ttsf.Inteface;

public interface DialogLinster {

    void Success();

    void Failed();
}
