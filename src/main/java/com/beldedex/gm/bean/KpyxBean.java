package com.beldedex.gm.bean;

import java.util.ArrayList;

/**
 * Response for paged game lists; code is an int here while most other beans hold it as a string.
 */
public class KpyxBean {
    public String msg;
    public ArrayList<AppInfo> data;
    public int code;
    public String total;
    public String page;

    public class AppInfo {
        public String softId;
        public String resName;
        public String Img;
        public int ResSize;
        public String ResVer;
        public String CatalogName;
        public String Address;
        public String id;
        public String ResRank;
        /**
         * Tag labels; rows that show two tags read indexes 0 and 1.
         */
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
