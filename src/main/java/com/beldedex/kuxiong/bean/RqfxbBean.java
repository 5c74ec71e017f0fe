/*
 * Holds a paged reply whose rows carry only an image, a name and a softId.
 */
package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

public class RqfxbBean {
	public String code;
	public ArrayList<RqfxbBean.RqBean> data;
	public String msg;
	public String page;
	public String total;
	public class RqBean{
		public String Img;
		public String resName;
		public String softId;
	}
}
