package com.beldedex.ttsf.bean;

import java.util.ArrayList;

/**
 * Paged app list response. code is an int here but a String in the sibling beans.
 */
public class KpyxBean {
	public String page;
	public String msg;
	public int code;
	public String total;
	public ArrayList<AppInfo> data;
	
	/**
	 * Address is a download address; BTFragments drops entries whose Address is empty or contains
	 * "pan".
	 */
	public class AppInfo{
		public String resName;
		public String softId;
		public String ResVer;
		public int ResSize;
		public String Address;
		public String Img;
		public String ResRank;
		public String id;
		public String CatalogName;
		public ArrayList<String> KeyList;

	}

	/** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
	public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
		// Deleting by index and stepping i back keeps the next element from being skipped.
		// A null Address throws here.
		for(int i=0;i<datas.size();i++){
			if (datas.get(i).Address.equals("")) {
				datas.remove(i);
				i--;
			}
		}
		// Later pages go through the same filter before they are appended.
		for(int i=0;i<datas.size();i++){
			if (datas.get(i).Address.indexOf("pan")!=-1) {
				datas.remove(i);
				i--;
			}
		}
	}
}
