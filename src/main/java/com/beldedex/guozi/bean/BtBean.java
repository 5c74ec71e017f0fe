/*
 * Data holder whose data splits into three lists: BT entries with size, version and keys, plus
 * isBest and islatest entries that carry only softId, resName and Img.
 */
package com.beldedex.guozi.bean;

import java.util.ArrayList;

public class BtBean {
	public String code;
	public String msg;
	public String page;
	public btsy data;
	
	public class  btsy{
		public ArrayList<Btyx> BT;
		public ArrayList<Best> isBest;
		public ArrayList<Latest> islatest;
		public class Best{
			public String softId;
			public String resName;
			public String Img;
		}
		public class Btyx{
			public String softId;
			public String resName;
			public int ResSize;
			public String ResVer;
			public String Keys;
			public String Img;
		}
		
		public class Latest{
			public String softId;
			public String resName;
			public String Img;
		}
	}
}
