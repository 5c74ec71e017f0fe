/*
 * Holds the version code, version name and download link of an update, all as strings.
 */
package com.beldedex.ttsf.bean;

public class UpdateBean {
	public String versionCode;
	public String updateurl;
	public String versionName;
}
