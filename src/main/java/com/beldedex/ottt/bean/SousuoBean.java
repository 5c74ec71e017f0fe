/*
 * Data holder for a reply with no total or page fields, whose Bean entries carry app details, size
 * and tags.
 */
package com.beldedex.ottt.bean;

import java.util.ArrayList;

public class SousuoBean {
	
	public String code,msg;
	public ArrayList<Bean> data;
	
	public class Bean{
		public String resName,softId,ResVer,ResRank,Address,Img,id;
		public int ResSize;
		public ArrayList<String> KeyList;
		
	}

}
