/*
 * Data holder whose data object has three lists: islatest and isBest entries with image, softId
 * and name, and BT entries that also carry version, integer size and Keys.
 */
package com.beldedex.stst.bean;

import java.util.ArrayList;

public class BtBean {
	public String code;
	public String page;
	public String msg;
	public btsy data;
	
	public class btsy{
		public ArrayList<Latest> islatest;
		public class Latest{
			public String Img;
			public String softId;
			public String resName;
		}
		public ArrayList<Best> isBest;
		public class Best{
			public String Img;
			public String softId;
			public String resName;
		}
		public ArrayList<Btyx> BT;
		public class Btyx {
			public String Img;
			public String softId;
			public String resName;
			public String ResVer;
			public int ResSize;
			public String Keys;
		}
		
	}
	
	
}
