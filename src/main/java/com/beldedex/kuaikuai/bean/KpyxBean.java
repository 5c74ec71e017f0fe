package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class KpyxBean {

    /**
     * Here code is an int, while the other response beans declare it as a String.
     */
    public int code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<AppInfo> data;
    /**
     * One app row; the fragment removes rows whose Address is empty or contains "pan", so Address
     * must be present.
     */
    public class AppInfo{
        //软件名
        public String resName;
        //版本号
        public String ResVer;
        //图标
        public String Img;
        //文件大小
        public int ResSize;
        //软件类型
        public String CatalogName;
        //下载地址
        public String Address;
        //星级
        public String ResRank;
        //软件Id
        public String softId;

        /**
         * Tag list shown on the item.
         */
        public ArrayList<String> KeyList;
        public String id;

    }

    /** Drops the entries that have no download address: an empty one, or one on a "pan" disk. */
    public static void dropEntriesWithoutAddress(ArrayList<AppInfo> datas) {
        // Rows with an empty Address are removed; z-- checks again the item that moved
        // into the removed slot.
        for (int z = 0; z < datas.size(); z++) {
            if (datas.get(z).Address.equals("")) {
                datas.remove(z);
                z--;
            }
        }
        // Rows whose Address contains "pan" are removed too, with the same index step
        // back.
        for (int c = 0; c < datas.size(); c++) {
            if (datas.get(c).Address.indexOf("pan") != -1) {
                datas.remove(c);
                c--;
            }
        }
    }
}
