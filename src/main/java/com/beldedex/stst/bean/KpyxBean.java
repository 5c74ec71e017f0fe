package com.beldedex.stst.bean;

import java.util.ArrayList;

public class KpyxBean {
	/**
	 * Unlike most response beans here, code is parsed as an int.
	 */
	public int code;
	public String total;
	public String page;
	public String msg;
	
	public class AppInfo{
		public String softId;
		public String Img;
		public String resName;
		public int ResSize ;
		public  String ResVer ;
		public  String Address ;
		public  String CatalogName;
		public  String id;
		/**
		 * Tag strings; consumers read indices 0 and 1 directly.
		 */
		public ArrayList<String > KeyList;
		public String ResRank;
	}
	
	public ArrayList<AppInfo > data;
	
	

	/** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
	public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
		// Drops entries with an empty Address; i-- repeats the index after a removal so
		// the next item is not skipped. A null Address throws.
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).Address.equals("")){
				datas.remove(i);
				i--;
			};
		}
		// Also drops any entry whose Address contains "pan", in place, before the adapter
		// sees the list.
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).Address.indexOf("pan") != -1){
				datas.remove(i);
				i--;
			};
		}
	}
}
