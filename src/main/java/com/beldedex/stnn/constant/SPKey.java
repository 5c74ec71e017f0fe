/*
 * Three fixed string keys kept as public static constants.
 */
package com.beldedex.stnn.constant;

public class SPKey {

    public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";//当前列表大小

    public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";
    public static final String URLS = "com.org.zl.key";//key

}
