/*
 * Flat holder for one app's details, with an Integer id that can be null, an int ResSize, and
 * KeyList and ImgList as string lists.
 */
package com.beldedex.stst.bean;

import java.util.ArrayList;

public class XqymBean {
	public String softId;
	public String Img;
	public String content;
	public Integer id; 
	public String resName;
	public ArrayList<String > KeyList;
	public String ResLanguage;
	public String CatalogName;
	public int ResSize ;
	public  String ResVer ;
	public  String Address ;
	public String ResRank;
	public ArrayList<String > ImgList;
}
