/*
 * Defines three constant key strings that share a common dotted prefix.
 */
package com.beldedex.douyou.constant;

public class SPKey {
	public static final String URLS = "com.org.zl.key";
	public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
	public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";

}
