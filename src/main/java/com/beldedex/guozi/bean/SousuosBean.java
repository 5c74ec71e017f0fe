/*
 * Paged reply whose Bean entries feed SssListAdapter: the first is drawn with name, version, size,
 * KeyList and Img, the rest with resName alone.
 */
package com.beldedex.guozi.bean;

import java.util.ArrayList;

public class SousuosBean {
	public String code;
	public String total;
	public String msg;
	public String page;
	public ArrayList<Bean> data;
	public class Bean{
		public String softId;
		public String resName;
		public int ResSize;
		public String ResVer;
		public String Img;
		public ArrayList<String> KeyList;
		public String Address;
		public String ResRank;
		public String id;
	}
	
}
