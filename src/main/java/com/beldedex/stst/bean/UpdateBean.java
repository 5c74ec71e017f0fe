/*
 * Holds a version name, a version code kept as a string, and an update address.
 */
package com.beldedex.stst.bean;

public class UpdateBean {
	/**
	 * 版本名字
	 */
	public String versionName;

	/**
	 * versionCode
	 */
	public String versionCode;
	
	/**
	 * 更新的网址
	 */
	public String updateurl;
	

}
