/*
 * Models a paged response whose entries carry only a resource's id, name and image.
 */
package com.beldedex.ttsf.bean;

import java.util.ArrayList;

public class RqfxbBean {
	public String msg;
	public String page;
	public String code;
	public String total;
	public ArrayList<RqBean> data;
	
	public class RqBean{
		public String softId;
		public String resName;
		public String Img;
	}
}
