/*
 * Flat holder for one app's details: name, size, version, rank, catalog, language, text content,
 * image list, key list, id and address.
 */
package com.beldedex.duobao.bean;

import java.util.ArrayList;

public class XqymBean {
	public String resName;
	public int ResSize;
	public String ResVer;
	public String ResRank;
	public String CatalogName;
	public Integer id;
	public String Img;
	public String ResLanguage;
	public String content;
	public ArrayList<String> ImgList;
	public ArrayList<String> KeyList;
	public String softId;
	public String Address;
}
