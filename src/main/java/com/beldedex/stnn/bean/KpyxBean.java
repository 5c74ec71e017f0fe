/*
 * Holds one page of the app list reply that BTFragments parses, and filters its rows before they
 * are shown.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class KpyxBean {
    public int code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<AppInfo>data;

    public class AppInfo{
        public String softId;
        public String resName;
        public String ResVer;
        public String ResRank;
        public String id;
        public String Img;
        public String Address;
        public int ResSize;
        public ArrayList<String>KeyList;
        public String CatalogName;




    }

    /** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
    public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
        // Stepping i back after a removal re-checks the row that moved into slot i: for addresses
        // ["", "", "x"] both blanks are removed. Address must be non-null, since equals is called
        // on it.
        for(int i =0;i<datas.size();i++){
            if(datas.get(i).Address.equals("")){
                datas.remove(i);
                i--;
            }
        }
        for(int i =0;i<datas.size();i++){
            if(datas.get(i).Address.indexOf("pan")!=-1){
                datas.remove(i);
                i--;
            }
        }
    }
}
