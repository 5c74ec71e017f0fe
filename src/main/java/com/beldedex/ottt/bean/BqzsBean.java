/*
 * Plain data holder for a paged list reply: code, message, total, page and a list of Bqzs entries.
 */
package com.beldedex.ottt.bean;

import java.util.ArrayList;

public class BqzsBean {
	
	public String code,msg,total,page;
	public ArrayList<Bqzs> data;
	
	public class Bqzs{
		public String softId,resName,Img,ResVer,Address,Keys;
		public int ResSize;
	}

}
