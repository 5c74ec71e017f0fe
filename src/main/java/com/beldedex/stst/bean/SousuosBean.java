/*
 * Paged response holder; its inner Bean is the row type SssListAdapter shows, reading resName,
 * ResVer, ResSize, KeyList and Img from the first row and only resName from the rest.
 */
package com.beldedex.stst.bean;

import java.util.ArrayList;

public class SousuosBean {
	public String code;
	public String total;
	public String page;
	public String msg;
	public ArrayList<Bean> data;
	
	public class Bean{
		public String softId;
		public String Img;
		public String resName;
		public int ResSize ;
		public  String ResVer ;
		public  String Address ;
		public  String id ;
		public ArrayList<String > KeyList;
		public String ResRank;
	}

}
