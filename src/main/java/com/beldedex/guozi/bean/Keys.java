/*
 * String key constants; SOFTID and CATALOGID match the intent extra names used by the fragments.
 */
package com.beldedex.guozi.bean;

public interface Keys {
	
	String CURRENT_POSITION = "currentPosition";

	String APP = "app";
	String TAG = "tag";
	String KEYLIST = "xqymBean.KeyList";
	String CATALOGID = "CatalogID";
	String URLS = "urls";
	String SOFTID = "softId";
	
	
}
