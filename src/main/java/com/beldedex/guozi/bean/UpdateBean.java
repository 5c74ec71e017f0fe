/*
 * Holds versionCode, versionName and updateurl, all three as strings.
 */
package com.beldedex.guozi.bean;

public class UpdateBean {
	public String versionCode;
	public String updateurl;
	public String versionName;
}
