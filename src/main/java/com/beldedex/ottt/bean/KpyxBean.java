package com.beldedex.ottt.bean;

import java.util.ArrayList;

/**
 * JSON page of app entries; code is numeric here, unlike the sibling beans that keep it as a
 * string.
 */
public class KpyxBean {
	
	public int code;
	public String msg,total,page;
	public ArrayList<AppInfo> data;
	
	public class AppInfo{
		public String resName,softId,ResVer,ResRank,Address,CatalogName,Img,id;
		public int ResSize;
		public ArrayList<String> KeyList;
		
	}

	/** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
	public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
		// Removing an element moves the next one into index i, so i is stepped back to
		// check it too.
		for (int i = 0; i < datas.size(); i++) {
			// Rows with an empty Address are dropped; a null Address would throw here.
			if (datas.get(i).Address.equals("")) {
				datas.remove(i);
				i--;
			}
		}
		for (int i = 0; i < datas.size(); i++) {
			// Rows whose Address contains "pan" are dropped as well.
			if (datas.get(i).Address.indexOf("pan") != -1) {
				datas.remove(i);
				i--;
			}
		}
	}

}
