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
}
