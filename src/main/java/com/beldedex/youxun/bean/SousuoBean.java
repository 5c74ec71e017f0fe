/*
 * Unpaged result: code, message and a list of app entries with id, name, rank, tag list, size,
 * version, icon and address.
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class SousuoBean {
	public String code;
	public String msg;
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
}
