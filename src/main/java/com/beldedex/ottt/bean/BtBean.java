/*
 * Data holder for a reply whose data object groups three lists: BT entries with version, tags and
 * size, and best and latest entries with only id, name and image.
 */
package com.beldedex.ottt.bean;

import java.util.ArrayList;

public class BtBean {
	
	public String code,msg,page;
	public btsy data;
	
	public class btsy{
		public ArrayList<Btyx> BT;
		public ArrayList<Best> isBest;
		public ArrayList<Latest> islatest;
	
	public class Btyx{
		public String softId,resName,Img,ResVer,Keys;
		public int ResSize;
	}
	public class Best{
		public String softId,resName,Img;
	}
	public class Latest{
		public String softId,resName,Img;
	}
}
}
