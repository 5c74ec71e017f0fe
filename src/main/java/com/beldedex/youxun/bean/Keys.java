/*
 * Shared string keys; SOFTID and CATALOGID name the Intent extras that carry the selected ids.
 */
package com.beldedex.youxun.bean;

public interface Keys {
	String URLS = "urls";
	String TAG = "tag";
	String APP = "app";
	String CURRENT_POSITION = "currentPosition";
    String KEYLIST = "xqymBean.KeyList";
    String SOFTID = "softId";
    String CATALOGID = "CatalogID";
}
