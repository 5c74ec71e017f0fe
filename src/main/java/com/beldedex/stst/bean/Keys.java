/*
 * Shared string constants; the fragments use SOFTID and CATALOGID as Intent extra names.
 */
package com.beldedex.stst.bean;

public interface Keys {

	String URLS = "urls";

	String TAG = "tag";
	String CURRENT_POSITION = "currentPosition";
	String APP = "app";

	String SOFTID = "softId";
	
	String CATALOGID = "CatalogID";
	
	String KEYLIST = "xqymBean.KeyList";

}
