/*
 * Models a paged search response; SssListAdapter shows its entries, reading version, size, image
 * and keywords from the first one only.
 */
package com.beldedex.ttsf.bean;

import java.util.ArrayList;

public class SousuosBean {
	public String page;
	public String total;
	public String msg;
	public String code;
	public ArrayList<Bean> data;
	
	public class Bean{
		public String resName;
		public String softId;
		public String ResVer;
		public int ResSize;
		public String Address;
		public String Img;
		public String ResRank;
		public String id;
		public ArrayList<String> KeyList;
	}
}
