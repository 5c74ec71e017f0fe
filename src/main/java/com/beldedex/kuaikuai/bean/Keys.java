/*
 * Holds shared key strings; interface fields are implicitly public static final, so both
 * declaration styles here mean the same.
 */
package com.beldedex.kuaikuai.bean;

public interface Keys {
    public static final String APP = "app";
    public static final String TAG = "tag";
    public static final String SOFTID = "softId";

    String CATALOGID = "CatalogID";
    String CURRENT_POSITION = "currentPosition";
    String URLS = "urls";
    String KEYLIST = "xqymBean.KeyList";
}
