/*
 * Full detail of one app: ids, name, rank, tags, size, version, icon, image list, address,
 * category, description text and language.
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class XqymBean {
	public Integer id;
	public String softId;
	public String resName;
	public String ResRank;
	public ArrayList<String> KeyList;
	public int ResSize;
	public String ResVer;
	public String Img;
	public ArrayList<String> ImgList;
	public String Address;
	public String CatalogName;
	public String content;//详情
	public String ResLanguage;
}
