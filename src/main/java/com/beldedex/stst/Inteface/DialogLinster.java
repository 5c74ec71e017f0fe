/*
 * Two-outcome callback: implementers react to Success or Failed being called.
 */
package com.beldedex.stst.Inteface;

public interface DialogLinster {
	
	void Success();
	
	void Failed();
}
