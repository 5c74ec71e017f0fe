/*
 * Holds a paged list reply with string status fields. Each Bqzs entry carries a name, softId,
 * download Address, image, integer size, a Keys string and a version.
 */
package com.beldedex.douyou.bean;

import java.util.ArrayList;

public class BqzsBean {

	public String code;
	public String total;
	public String page;
	public String msg;
	public ArrayList<Bqzs> data;
	public class Bqzs {
		public String resName;
		public String softId;
		public String Address;
		public String Img;
		public int ResSize;
		public String Keys;
		public String ResVer;
		
		
		
	}

	
	

	
}
