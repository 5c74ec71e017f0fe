package com.beldedex.ottt.bean;

import java.util.ArrayList;

/**
 * JSON page of app entries; code is numeric here, unlike the sibling beans that keep it as a
 * string.
 */
public class KpyxBean {
	
	public int code;
	public String msg,total,page;
	public ArrayList<AppInfo> data;
	
	public class AppInfo{
		public String resName,softId,ResVer,ResRank,Address,CatalogName,Img,id;
		public int ResSize;
		public ArrayList<String> KeyList;
		
	}

}
