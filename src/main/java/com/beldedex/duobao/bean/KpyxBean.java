package com.beldedex.duobao.bean;

import java.util.ArrayList;

/**
 * Paged app list response; each AppInfo carries download address, tags and size.
 */
public class KpyxBean {
	public int code;
	public String msg;
	public String page;
	public String total;
	public ArrayList<AppInfo> data;
	public class AppInfo {
		public String CatalogName;
		public String Img;
		public String softId;
		public String ResRank;
		public String resName;
		public String ResVer;
		public ArrayList<String> KeyList;
		public int ResSize;
		public String id;
		public String Address;
	}
}
