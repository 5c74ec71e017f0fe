/*
 * Two-method callback: Success for a good outcome, Failed otherwise.
 */
package com.beldedex.guozi.Inteface;

public interface DialogLinster {
    void Success();
    void Failed();
}
