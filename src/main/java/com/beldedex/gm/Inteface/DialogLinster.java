/*
 * Callback pair reporting whether a dialog-driven action succeeded or failed.
 */
package com.beldedex.gm.Inteface;

public interface DialogLinster {
	public void Success();
	public void Failed();
}
