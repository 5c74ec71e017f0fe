package com.beldedex.guozi.bean;

import java.util.ArrayList;

/**
 * Paged app list response; code is numeric here, unlike in the other response beans.
 */
public class KpyxBean {
	public int code;
	public String page;
	public String total;
	public ArrayList<AppInfo> data;
	public String msg;

	public class AppInfo {
		public String softId;
		public String resName;
		public int ResSize;
		public String ResVer;
		public String Img;
		/**
		 * Tag labels shown on list rows.
		 */
		public ArrayList<String> KeyList;
		public String Address;
		public String CatalogName;
		public String ResRank;
		public String id;
	}
}
