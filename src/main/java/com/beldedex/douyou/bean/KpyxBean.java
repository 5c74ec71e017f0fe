package com.beldedex.douyou.bean;

import java.util.ArrayList;

/**
 * Paged app list. ResSize is in KB and KeyList holds the tag labels.
 */
@SuppressWarnings("unused")
public class KpyxBean {
 
	
	public int code;
	public String total;
	public String page;
	public String msg;
	
	public ArrayList<AppInfo> data;
	
	public class AppInfo {
		public String resName;
		public String softId;
		public String Address;
		public String Img;
		public int ResSize;
		public String ResVer;
		public String CatalogName;
		public String ResRank;
		public ArrayList<String> KeyList;
		public String id;
		
	}

	/** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
	public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
		for (int i=0;i<datas.size();i++){
			// Removing shifts later entries down one place, so i steps back to check the
			// entry that moved into slot i.
			if (datas.get(i).Address.equals("")){
				datas.remove(i);
				i--;
			}
		}
		for (int i=0;i<datas.size();i++){
			// Entries whose Address contains "pan" are dropped as well, using the same
			// step-back rule.
			if (datas.get(i).Address.indexOf("pan")!=-1){
				datas.remove(i);
				i--;
			}
		}
	}
}
