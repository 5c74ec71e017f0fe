/*
 * Holds an update's version name, version code and download URL, all as strings.
 */
package com.beldedex.stnn.bean;

/**
 * 类描述：自动更新封装类
 */
public class UpdateBean {

	public String versionName;

	public String versionCode;

	public String updateurl;

}
