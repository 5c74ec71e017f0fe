/*
 * Response holder of code, msg and a data list of app entries, each with an integer ResSize and a
 * KeyList of tag strings.
 */
package com.beldedex.stst.bean;

import java.util.ArrayList;

public class SousuoBean {
	public String code;
	public String msg;
	public ArrayList<Bean> data;

	public class Bean{
		public  int ResSize ;
		public  String ResVer ;
		public  String Address ;
		public  String softId;
		public  String Img;
		public  String id;
		public  String resName;
		public ArrayList<String> KeyList;
		public String ResRank;
	}
	
}
