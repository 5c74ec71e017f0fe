package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

/**
 * Hot list response. Unlike the other beans, code here is an int.
 */
public class KpyxBean {
	public int code;
	/**
	 * BTFragments removes entries from this list in place before handing it to the adapter.
	 */
	public ArrayList<KpyxBean.AppInfo> data;
	public String msg;
	public String page;
	public String total;
	public class AppInfo{
		public String id;
		public String resName;
		public String softId;
		public String Address;
		public String Img;
		public String ResRank;
		public int ResSize;
		public String ResVer;
		public String CatalogName;
		public ArrayList<String> KeyList;
	}

}
