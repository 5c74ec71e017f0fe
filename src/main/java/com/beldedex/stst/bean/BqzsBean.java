/*
 * Paged response holder: status strings, plus a data list of app entries, each with an integer
 * ResSize and string fields.
 */
package com.beldedex.stst.bean;

import java.util.ArrayList;

public class BqzsBean {
	public String code;
	public String total;
	public String page;
	public String msg;
	
	public class Bqzs {
		public String Img;
		public String softId;
		public String resName;
		public String ResVer;
		public int ResSize;
		public String Keys;
		public String Address;
	}
	
	public ArrayList<Bqzs> data;

}
