/*
 * Holder for one entry with the list fields plus content, ResLanguage, CatalogName and ImgList; id
 * is an Integer, so it can be null.
 */
package com.beldedex.guozi.bean;

import java.util.ArrayList;

public class XqymBean {
	public String resName;
	public int ResSize;
	public String content;
	public String ResVer;
	public String Img;
	public ArrayList<String> KeyList;
	public String Address;
	public String ResRank;
	public String CatalogName;
	public ArrayList<String> ImgList;
	public String ResLanguage;
	public String softId;
	public Integer id;
}
