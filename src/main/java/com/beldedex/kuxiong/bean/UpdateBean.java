/*
 * Holds version code, version name and update URL, all as strings, so a numeric version check must
 * parse versionCode first.
 */
package com.beldedex.kuxiong.bean;

public class UpdateBean {
	public String versionCode;
	public String versionName;
	public String updateurl;
}
