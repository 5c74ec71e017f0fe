package com.beldedex.stst.bean;

import java.util.ArrayList;

public class KpyxBean {
	/**
	 * Unlike most response beans here, code is parsed as an int.
	 */
	public int code;
	public String total;
	public String page;
	public String msg;
	
	public class AppInfo{
		public String softId;
		public String Img;
		public String resName;
		public int ResSize ;
		public  String ResVer ;
		public  String Address ;
		public  String CatalogName;
		public  String id;
		/**
		 * Tag strings; consumers read indices 0 and 1 directly.
		 */
		public ArrayList<String > KeyList;
		public String ResRank;
	}
	
	public ArrayList<AppInfo > data;
	
	
}
