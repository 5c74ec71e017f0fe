/*
 * Models a response whose data holds three lists: BT entries with version, size and keywords, plus
 * best and latest entries that carry only name, id and image.
 */
package com.beldedex.ttsf.bean;

import java.util.ArrayList;

public class BtBean {
	public String page;
	public String msg;
	public String code;
	public btsy data;
	public class btsy{
		public ArrayList<Btyx> BT;
		public ArrayList<Best> isBest;
		public ArrayList<Latest> islatest;
		public class Latest{
			public String resName;
			public String softId;
			public String Img;
		}
		public class Best{
			public String resName;
			public String softId;
			public String Img;
		}
		public class Btyx{
			public String resName;
			public String ResVer;
			public int ResSize;
			public String Img;
			public String Keys;
			public String softId;
		}
	}
}
