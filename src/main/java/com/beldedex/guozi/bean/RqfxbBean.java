/*
 * Paged reply holder whose entries carry only softId, resName and Img.
 */
package com.beldedex.guozi.bean;

import java.util.ArrayList;

public class RqfxbBean {
	public String code;
	public String msg;
	public String total;
	public String page;
	public ArrayList<RqBean> data;
	
   public class RqBean {
	   public String softId;
		public String resName;
		public String Img;
	}
}
