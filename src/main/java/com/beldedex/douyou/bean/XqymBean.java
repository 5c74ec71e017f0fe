/*
 * Holds the detail record for one app. id is an Integer and may be null, while ResSize is an int
 * that defaults to 0. Tags and image URLs are kept as string lists.
 */
package com.beldedex.douyou.bean;

import java.util.ArrayList;

public class XqymBean {
	
	public String resName;
	public Integer id;
	public String Address;
	public String Img;
	public int ResSize;
	public String CatalogName;
	public String ResRank;
	public String ResVer;
	public String softId;
	public String ResLanguage;
	public ArrayList<String> KeyList;
	public ArrayList<String> ImgList;
	public String content;

	
}
