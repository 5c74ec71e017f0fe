/*
 * Shared string key constants; BTFragments passes SOFTID as the Intent extra naming the app to
 * open, and CallFragment passes CATALOGID with the chosen category id.
 */
package com.beldedex.stnn.bean;

/**
 * 键数据类
 */
public interface Keys {

    /**
     * tag
     */
    public static final String TAG = "tag";
    /**
     * url列表
     */
    public static final String URLS = "urls";
    /**
     * app列表
     */
    public static final String APP = "app";
    /**
     * 当前位置
     */
    public static final String CURRENT_POSITION = "currentPosition";

    public static final String SOFTID = "softId";
    public static final String KEYLIST = "xqymBean.KeyList";
    public static final String CATALOGID = "CatalogID";


}
