/*
 * Holds a list reply without paging fields. Its entries have the same shape as SousuosBean.Bean,
 * including tags in KeyList and an integer ResSize.
 */
package com.beldedex.douyou.bean;

import java.util.ArrayList;

public class SousuoBean {

	public String code;
	
	
	public String msg;
	
	public ArrayList<Bean> data;
	
	public class Bean {

		public String resName;
		
		public String Address;
		public String Img;
		public int ResSize;
		
		public String ResVer;
		public String ResRank;
		public ArrayList<String> KeyList;
		public String id;
		public String softId;
	}

	

	
}
