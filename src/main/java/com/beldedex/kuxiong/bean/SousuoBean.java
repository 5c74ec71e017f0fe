/*
 * Holds an unpaged reply of search rows; SousuosBean has the same row fields plus page and total.
 */
package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

public class SousuoBean {
	public String code;
	public ArrayList<SousuoBean.Bean> data;
	public String msg;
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
