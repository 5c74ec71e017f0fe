/*
 * Constant strings used as storage keys; all three share the same dotted prefix.
 */
package com.beldedex.guozi.constant;

/**
 * sp存储的常量Key
 *
 */
public class SPKey {
	public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";
	/**
	 * 存地址
	 */
	public static final String URLS = "com.org.zl.key";
	/**
	 * 当前列表的size
	 */
	public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
}
