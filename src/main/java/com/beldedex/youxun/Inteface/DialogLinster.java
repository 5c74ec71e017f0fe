/*
 * Declares two no-argument callbacks, Success and Failed, for reporting an outcome to an
 * implementer.
 */
package com.beldedex.youxun.Inteface;

public interface DialogLinster {
    void Success();
    void Failed();
}
