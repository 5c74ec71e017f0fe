/*
 * Holds a paged reply: code, message, page and total as strings, plus a list of Bqzs app rows with
 * an int size.
 */
package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

public class BqzsBean {
	public String code;
	public ArrayList<BqzsBean.Bqzs> data;
	public String msg;
	public String page;
	public String total;
	public class Bqzs{
		public String Address;
		public String Img;
		public String Keys;
		public int ResSize;
		public String ResVer;
		public String resName;
		public String softId;
	}
}
