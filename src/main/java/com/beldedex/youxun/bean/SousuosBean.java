/*
 * Paged form of the same entry shape, adding page and total; SssListAdapter draws its Bean list,
 * reading resName, ResVer, ResSize, KeyList and Img.
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class SousuosBean {
	public String code;
	public String msg;
	public String page;
	public ArrayList<Bean> data;
	
	public class Bean{
		public String id;
		public String resName;
		public String ResRank;
		public ArrayList<String> KeyList;
		public int ResSize;
		public String ResVer;
		public String Img;
		public String softId;
		public String  Address;
	}
	public String total;
}
