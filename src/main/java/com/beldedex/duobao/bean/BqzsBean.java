/*
 * Plain holder for a paged reply: status strings, page and total, and a list of entries with name,
 * version, image, address, keys and an int size.
 */
package com.beldedex.duobao.bean;

import java.util.ArrayList;

public class BqzsBean {
	public String code;
	public String msg;
	public String page;
	public String total;
	public ArrayList<Bqzs> data;
	public class Bqzs{
		public String Address;
		public String ResVer;
		public String Img;
		public String resName;
		public String Keys;
		public String softId;
		public int ResSize;
	}
}
