/*
 * Holds a paged list reply with string status fields and light entries that carry just a name,
 * softId and image URL.
 */
package com.beldedex.douyou.bean;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RqfxbBean {

	
	public String code;
	public String total;
	public String page;
	public String msg;
	
	public ArrayList<RqBean> data;
	
	public class RqBean {

		public String resName;
		public String softId;
		
		public String Img;
		
	}

	
}
