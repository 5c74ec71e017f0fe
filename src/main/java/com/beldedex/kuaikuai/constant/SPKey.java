/*
 * Holds three String constants in one place; nothing in this class reads or writes them.
 */
package com.beldedex.kuaikuai.constant;

public class SPKey {

    public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";
    public static final String URLS = "com.org.zl.key";
    public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
}
