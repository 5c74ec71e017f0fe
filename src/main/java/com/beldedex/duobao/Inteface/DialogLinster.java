/*
 * Callback with one method for the success case and one for the failure case.
 */
package com.beldedex.duobao.Inteface;

public interface DialogLinster {
    public void Success();
    public void Failed();
}
