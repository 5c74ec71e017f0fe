/*
 * Callback with two no-argument outcomes, Success and Failed, for the caller to implement.
 */
package com.beldedex.kuxiong.Inteface;

public interface DialogLinster {

    void Success();

    void Failed();

}
