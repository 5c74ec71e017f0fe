/*
 * Declares two no-argument callbacks, Success and Failed, so an implementer can react to either
 * outcome.
 */
package com.beldedex.ottt.Inteface;

public interface DialogLinster {
    void Success();
    void Failed();
}
