/*
 * Shared string key constants; softId and CatalogID match the extra names the fragments put into
 * intents.
 */
package com.beldedex.duobao.bean;

public interface Keys {
	
	String TAG = "tag" ;
	String CURRENT_POSITION = "currentPosition";
	
	String SOFTID = "softId";
	String APP = "app";
	String CATALOGID = "CatalogID";
	String KEYLIST = "xqymBean.KeyList";
	String URLS = "urls";
}
