/*
 * Holds a paged reply of search rows. SssListAdapter binds these Bean rows, reading resName,
 * ResVer, ResSize, KeyList and Img.
 */
package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

public class SousuosBean {
	public String code;
	public ArrayList<SousuosBean.Bean> data;
	public String msg;
	public String page;
	public String total;
public class Bean{
		public String Address;
		public String Img;
		public ArrayList<String> KeyList;
		public String ResRank;
		public int ResSize;
		public String ResVer;
		public String id;
		public String resName;
		public String softId;
	}
}
