/*
 * Callback with two outcomes: implementers react to either success or failure.
 */
package com.beldedex.kuaikuai.Inteface;

public interface DialogLinster {
     void  Success();
     void  Failed();
}
