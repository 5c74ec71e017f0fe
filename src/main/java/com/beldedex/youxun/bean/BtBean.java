/*
 * Result whose data groups three app lists: BT entries carry size, version and keys, while isBest
 * and islatest entries carry only id, name and image.
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class BtBean {
public String code;
public String page;
public String msg;
public btsy data;
public class btsy{
	public ArrayList<Btyx> BT;
	public ArrayList<Best> isBest;
	public ArrayList<Latest> islatest;
	public class Btyx{
		public String softId;
		public String resName;
		public int ResSize;
		public String Img;
		public String ResVer;
		public String Keys;
	}
	public class Best{
		public String softId;
		public String resName;
		public String Img;
	}
	public class Latest{
		public String softId;
		public String resName;
		public String Img;
	}
}
}
