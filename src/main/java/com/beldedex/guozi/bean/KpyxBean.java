package com.beldedex.guozi.bean;

import java.util.ArrayList;

/**
 * Paged app list response; code is numeric here, unlike in the other response beans.
 */
public class KpyxBean {
	public int code;
	public String page;
	public String total;
	public ArrayList<AppInfo> data;
	public String msg;

	public class AppInfo {
		public String softId;
		public String resName;
		public int ResSize;
		public String ResVer;
		public String Img;
		/**
		 * Tag labels shown on list rows.
		 */
		public ArrayList<String> KeyList;
		public String Address;
		public String CatalogName;
		public String ResRank;
		public String id;
	}

	/** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
	public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
		// Removing shifts later entries down one place, so i steps back to check the entry
		// that moved into slot i; a null Address throws here.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).Address.equals("")) {
				datas.remove(i);
				i--;
			}
		}
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).Address.indexOf("pan") != -1) {
				datas.remove(i);
				i--;
			}
		}
	}
}
