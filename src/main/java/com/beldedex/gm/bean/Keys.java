/*
 * String constants used as keys. SOFTID and CATALOGID equal the literal Intent extra names that
 * BTFragments and CallFragment put when opening the detail and category screens.
 */
package com.beldedex.gm.bean;

public interface Keys {

    public static final String TAG = "tag";
    public static final String URLS = "urls";
    public static final String CATALOGID = "CatalogID";
    public static final String APP = "app";
    public static final String KEYLIST = "xqymBean.KeyList";
    public static final String SOFTID="softId";
    public static final String CURRENT_POSITION = "currentPosition";
}
