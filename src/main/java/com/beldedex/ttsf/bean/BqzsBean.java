/*
 * Models a paged list response: status fields as strings, and entries with name, version, size,
 * address, keywords and image.
 */
package com.beldedex.ttsf.bean;

import java.util.ArrayList;

public class BqzsBean {
	public String msg;
	public String page;
	public String code;
	public String total;
	public ArrayList<Bqzs> data;
	public class Bqzs{
		public String resName;
		public String ResVer;
		public int ResSize;
		public String Address;
		public String softId;
		public String Keys;
		public String Img;
	}
}
