/*
 * Holds one app's detail record with image and key lists; id is an Integer, so it can be null,
 * while ResSize as an int defaults to zero.
 */
package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

public class XqymBean {
	public String Address;
	public String CatalogName;
	public String Img;
	public ArrayList<String> ImgList;
	public ArrayList<String> KeyList;
	public String ResLanguage;
	public String ResRank;
	public int ResSize;
	public String ResVer;
	public String content;
	public String resName;
	public String softId;
	public Integer id;
}
