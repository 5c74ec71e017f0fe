/*
 * Same entry shape as SousuoBean but with total and page fields; SssListAdapter renders its Bean
 * entries.
 */
package com.beldedex.ottt.bean;

import java.util.ArrayList;

public class SousuosBean {
	
	public String code,msg,total,page;
	public ArrayList<Bean> data;
	
	public class Bean{
		public String resName,softId,ResVer,ResRank,Address,Img,id;
		public int ResSize;
		public ArrayList<String> KeyList;
		
	}

}
