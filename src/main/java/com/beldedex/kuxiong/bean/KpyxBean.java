package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

/**
 * Hot list response. Unlike the other beans, code here is an int.
 */
public class KpyxBean {
	public int code;
	/**
	 * BTFragments removes entries from this list in place before handing it to the adapter.
	 */
	public ArrayList<KpyxBean.AppInfo> data;
	public String msg;
	public String page;
	public String total;
	public class AppInfo{
		public String id;
		public String resName;
		public String softId;
		public String Address;
		public String Img;
		public String ResRank;
		public int ResSize;
		public String ResVer;
		public String CatalogName;
		public ArrayList<String> KeyList;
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
