/*
 * Paged reply holder whose entries carry only an id, a name and an image.
 */
package com.beldedex.duobao.bean;

import java.util.ArrayList;

public class RqfxbBean {
	public String code;
	public String msg;
	public String page;
	public String total;
	public ArrayList<RqBean> data;

	public class RqBean {
		public String softId;
		public String resName;
		public String Img;
	}
}
