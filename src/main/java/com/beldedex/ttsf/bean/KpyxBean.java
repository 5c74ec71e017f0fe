package com.beldedex.ttsf.bean;

import java.util.ArrayList;

/**
 * Paged app list response. code is an int here but a String in the sibling beans.
 */
public class KpyxBean {
	public String page;
	public String msg;
	public int code;
	public String total;
	public ArrayList<AppInfo> data;
	
	/**
	 * Address is a download address; BTFragments drops entries whose Address is empty or contains
	 * "pan".
	 */
	public class AppInfo{
		public String resName;
		public String softId;
		public String ResVer;
		public int ResSize;
		public String Address;
		public String Img;
		public String ResRank;
		public String id;
		public String CatalogName;
		public ArrayList<String> KeyList;

	}
}
