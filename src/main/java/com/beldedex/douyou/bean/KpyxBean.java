package com.beldedex.douyou.bean;

import java.util.ArrayList;

/**
 * Paged app list. ResSize is in KB and KeyList holds the tag labels.
 */
@SuppressWarnings("unused")
public class KpyxBean {
 
	
	public int code;
	public String total;
	public String page;
	public String msg;
	
	public ArrayList<AppInfo> data;
	
	public class AppInfo {
		public String resName;
		public String softId;
		public String Address;
		public String Img;
		public int ResSize;
		public String ResVer;
		public String CatalogName;
		public String ResRank;
		public ArrayList<String> KeyList;
		public String id;
		
	}

	
}
