/*
 * Three string constants used as preference keys, each sharing the same dotted prefix.
 */
package com.beldedex.ottt.constant;

/**
 * SharedPreference Key;
 * 
 * @ClassName: SPKey
 * @Package com.beldedex.ottt.constant
 * 
 */
public class SPKey {

	public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
	public static final String URLS = "com.org.zl.key";
	public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";

}
