/*
 * Shared key strings. The fragments here use SOFTID and CATALOGID as Intent extra names when
 * opening the detail and app-list screens.
 */
package com.beldedex.douyou.bean;

public interface Keys {

	 public static final String TAG = "tag";

	public static final String CATALOGID = "CatalogID";

	public static final String URLS ="urls";

	public static final String SOFTID = "softId";
	
	public static final String APP = "app";
	public static final String CURRENT_POSITION = "currentPosition";

	public static final String KEYLIST = "xqymBean.KeyList";


}
