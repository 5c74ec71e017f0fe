/*
 * App-list response that BTFragments parses, plus a static helper that removes unusable entries
 * from such a list in place.
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class KpyxBean {
    public String msg;
    public ArrayList<AppInfo> data;
    public int code;
    public String page;
    public String total;


    public class AppInfo{
       public ArrayList<String> KeyList;
        public String id;
        public String CatalogName;
        public String ResRank;
        public String Img;
        public String softId;
        public String resName;
        public String ResVer;
        public int ResSize;
        public String Address;
  }

    /** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
    public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
        // 去掉没有下载地址的条目
        for(int i=0;i<datas.size();i++){
            // Every entry must have a non-null Address. After a removal the next entry shifts into
            // index i, and i-- makes sure it is checked too: for A(""), B(""), C, both A and B are
            // removed.
            if(datas.get(i).Address.equals("")){
                datas.remove(i);
                i--;
            }
        }
        for(int i=0;i<datas.size();i++) {
            if (datas.get(i).Address.indexOf("pan") != -1) {
                datas.remove(i);
                i--;
            }
        }
    }
}
