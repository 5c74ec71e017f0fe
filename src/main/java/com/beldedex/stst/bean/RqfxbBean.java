/*
 * Paged response holder whose data list carries only softId, resName and Img for each entry.
 */
package com.beldedex.stst.bean;

import java.util.ArrayList;

public class RqfxbBean {
	public String code;
	public String total;
	public String page;
	public String msg;
	
	public class RqBean{
		public String softId;
		public String resName;
		public String Img;
	}
	
	public ArrayList<RqBean> data;

}
