/*
 * Two no-argument callbacks, one for success and one for failure.
 */
package com.beldedex.stnn.Inteface;

public interface DialogLinster {
    void Success();
    void Failed();
}
