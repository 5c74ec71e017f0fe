/*
 * Models a search response without paging fields; each entry has name, id, version, size, address,
 * image, rank and keywords.
 */
package com.beldedex.ttsf.bean;

import java.util.ArrayList;

public class SousuoBean {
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
