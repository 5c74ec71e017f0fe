package com.beldedex.duobao.bean;

import java.util.ArrayList;

/**
 * Paged app list response; each AppInfo carries download address, tags and size.
 */
public class KpyxBean {
	public int code;
	public String msg;
	public String page;
	public String total;
	public ArrayList<AppInfo> data;
	public class AppInfo {
		public String CatalogName;
		public String Img;
		public String softId;
		public String ResRank;
		public String resName;
		public String ResVer;
		public ArrayList<String> KeyList;
		public int ResSize;
		public String id;
		public String Address;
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
