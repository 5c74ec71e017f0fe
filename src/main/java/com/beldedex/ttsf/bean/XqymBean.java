/*
 * Models one resource's full details, adding a language, a description text and an image list to
 * the fields that list entries carry.
 */
package com.beldedex.ttsf.bean;

import java.util.ArrayList;

public class XqymBean {
	public String resName;
	public String softId;
	public String ResVer;
	public int ResSize;
	public String Address;
	public String Img;
	public ArrayList<String> KeyList;
	public Integer id;
	public String CatalogName;
	public String ResRank;
	public String ResLanguage;
	public ArrayList<String> ImgList;
	public String content;
}
