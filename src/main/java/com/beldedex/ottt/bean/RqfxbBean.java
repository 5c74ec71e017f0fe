/*
 * Data holder for a paged reply whose entries carry only name, id and image.
 */
package com.beldedex.ottt.bean;

import java.util.ArrayList;

public class RqfxbBean {
	
	public String code,msg,total,page;
	public ArrayList<RqBean> data;
	public class RqBean{
		public String resName,softId,Img;
		
	}

}
