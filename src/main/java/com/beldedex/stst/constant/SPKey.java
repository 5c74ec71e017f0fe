/*
 * Three fixed string constants grouped for use with SharedPreferences.
 */
package com.beldedex.stst.constant;

/**
 * 
 *@描述：SharedPreferences的Key
 */
public class SPKey {
	//SharedPreferences键
	public static final String SHARED_USSER="com.org.zl.DownLoadDemo";
	public static final String URLS="com.org.zl.key";
	public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
}
