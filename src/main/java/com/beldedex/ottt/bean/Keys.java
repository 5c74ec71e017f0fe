/*
 * String constants used as keys; SOFTID and CATALOGID equal the extra names that BTFragments and
 * CallFragment pass as literals.
 */
package com.beldedex.ottt.bean;

public interface Keys {
	
	public final static String TAG = "tag";
	public final static String KEYLIST="xqymBean.KeyList";
	public final static String CURRENT_POSITION="currentPosition";
	public final static String URLS="urls";
	public final static String APP="app";
	public final static String SOFTID="softId";
	public final static String CATALOGID="CatalogID";
}
