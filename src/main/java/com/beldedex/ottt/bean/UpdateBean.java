/*
 * Holds a version name, version code and update URL, all kept as strings.
 */
package com.beldedex.ottt.bean;

public class UpdateBean {
	
	public String versionName, versionCode,updateurl;

}
