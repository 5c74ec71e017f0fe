/*
 * Fixed string keys shared across screens. The fragments here use SOFTID and CATALOGID as Intent
 * extra names, so sender and receiver must use the same constant.
 */
package com.beldedex.kuxiong.bean;

public interface Keys {
	public static final String KEYLIST = "xqymBean.KeyList";
	public static final String TAG = "tag";
	public static final String SOFTID = "softId";
	public static final String CATALOGID = "CatalogID";
	public static final String CURRENT_POSITION = "currentPosition";
	public static final String APP = "app";
	public static final String URLS = "urls";
}
