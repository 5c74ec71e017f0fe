/*
 * Paged result with status fields and a list of entries holding only id, name and image.
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class RqfxbBean {
	public String code;
	public String page;
	public String msg;
	public String total;
	public ArrayList<RqBean> data;

	public class RqBean {
		public String softId;
		public String resName;
		public String Img;
	}
}
