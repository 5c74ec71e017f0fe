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
}
