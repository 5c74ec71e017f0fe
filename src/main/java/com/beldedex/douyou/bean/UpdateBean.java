/*
 * Holds version code, version name and update URL, all kept as strings.
 */
package com.beldedex.douyou.bean;

public class UpdateBean {

	public String versionCode;
	public String updateurl;
	public String versionName;

}
