package com.beldedex.youxun.bean;

import java.util.ArrayList;

/**
 * One page of app entries, where code is an int here but a String in the other beans.
 */
public class KpyxBean {
    public String msg;
    public ArrayList<AppInfo> data;
    public int code;
    public String page;
    public String total;


    /**
     * Fragments skip any entry whose Address is empty or contains "pan", so Address must not be
     * null.
     */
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

}
