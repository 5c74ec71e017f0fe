package com.beldedex.youxun.constant;

/**
 * SharePrefrence键
 * 
 */
public class SPKey {
	/** 共享首选项操作者的键 */
	public static final String SHARED_USSER = "com.org.zl.DownLoadDemo";
	/** 下载列表的键 */
	public static final String URLS = "com.org.zl.key";
	/** 保存当前任务列表的大小 */
	public static final String CURRENTLIST_SIZE = "com.org.zl.CurrentListSize";
}
