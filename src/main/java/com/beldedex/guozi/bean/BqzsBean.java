/*
 * Data holder for a paged app list: status fields as strings plus one Bqzs per app with name,
 * size, version, keys, image and address.
 */
package com.beldedex.guozi.bean;

import java.util.ArrayList;

public class BqzsBean {

	public String code;
	public String msg;
	public String total;
	public String page;
	public ArrayList<Bqzs> data;
	public class Bqzs{
		public String softId;
		public String resName;
		public int ResSize;
		public String ResVer;
		public String Keys;
		public String Img;
		public String Address;
	}
}
