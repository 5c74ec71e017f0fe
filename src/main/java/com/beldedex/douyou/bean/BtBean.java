/*
 * Holds a reply whose data splits into three lists. BT entries add tags, version and size, while
 * the latest and best lists carry only name, softId and image.
 */
package com.beldedex.douyou.bean;

import java.util.ArrayList;

public class BtBean {
 
	
	public String code;
	public String page;
	public String msg;
	
	public btsy data;
	
	public class btsy{
		public ArrayList<Btyx> BT;
		public ArrayList<Latest> islatest;
		public ArrayList<Best> isBest;
		public class Btyx {
			public String resName;
			public String softId;
			public String Img;
			public String Keys;
			
			public String ResVer;
			public int ResSize;
		}
		public class  Latest{
			public String resName;
			public String softId;
			public String Img;
			
		}
		public class Best{
			public String resName;
			public String softId;
			public String Img;
			
		}
	}

	
}
