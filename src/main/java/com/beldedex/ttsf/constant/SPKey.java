/*
 * Holds string constants used as shared-preference names and keys.
 */
package com.beldedex.ttsf.constant;

public class SPKey {

	public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";
	public static final String CURRENTLIST_SIZE= "com.org.zl.CurrentListSize";
	public static final String URLS = "com.org.zl.key";


}
