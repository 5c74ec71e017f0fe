/*
 * Callback with one method for a success outcome and one for a failure outcome.
 */
package com.beldedex.douyou.Inteface;

public interface DialogLinster {
    public void Success();

    public void Failed();
}
