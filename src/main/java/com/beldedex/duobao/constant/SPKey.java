/*
 * Three dotted string constants used as Sp keys: one for a shared store, one for URLs and one for
 * a current list size.
 */
package com.beldedex.duobao.constant;

/**
 * Sp相关的key
 * 
 */
public class SPKey {
	public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";
	public static final String URLS = "com.org.zl.key";
	public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
}
