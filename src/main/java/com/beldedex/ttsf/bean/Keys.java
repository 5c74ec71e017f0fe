/*
 * Names the intent extra keys; BTFragments puts SOFTID and CATALOGID into the intents that start
 * the detail and catalog screens.
 */
package com.beldedex.ttsf.bean;

public interface Keys {
	
	public static final String CURRENT_POSITION="currentPosition";
	public static final String SOFTID = "softId";
	public static final String URLS = "urls";
	public static final String KEYLIST = "xqymBean.KeyList";
	public static final String CATALOGID = "CatalogID";
	public static final String APP = "app";
	public static final String TAG = "tag";

}
