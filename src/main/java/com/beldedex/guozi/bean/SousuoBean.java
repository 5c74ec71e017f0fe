/*
 * Reply holder with code, msg and a Bean list; its Bean has the same fields as SousuosBean.Bean,
 * but this class has no total or page.
 */
package com.beldedex.guozi.bean;

import java.util.ArrayList;

public class SousuoBean {
	public String code;
	public String msg;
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
