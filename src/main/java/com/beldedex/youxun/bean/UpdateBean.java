/*
 * Version code, version name and update URL, all held as strings.
 */
package com.beldedex.youxun.bean;

public class UpdateBean {
	public String versionCode;
	public String versionName;
	public String updateurl;
}
