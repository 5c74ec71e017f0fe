/*
 * Three constants that share one prefix: one names a preferences store and two name entries within
 * it.
 */
package com.beldedex.gm.constant;

//SharedPreferences对应的常量
public class SPKey {
    public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";
    public static final String URLS = "com.org.zl.key";
    public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
}
