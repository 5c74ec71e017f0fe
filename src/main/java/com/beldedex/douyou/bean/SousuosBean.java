/*
 * Holds a paged search reply. SssListAdapter renders its Bean entries, showing ResSize as KB, or
 * as M when it is over 1024, and up to two KeyList tags.
 */
package com.beldedex.douyou.bean;

import java.util.ArrayList;

public class SousuosBean {

	public String code;
	public String total;
	public String page;
	public String msg;
	
	public ArrayList<Bean> data;
	
	public class Bean {

		public String resName;
		
		public String Address;
		public String Img;
		public int ResSize;
		
		public String ResVer;
		public String ResRank;
		public ArrayList<String> KeyList;
		public String id;
		public String softId;
	}

	

	
}
