package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class KpyxBean {
    /**
     * Numeric here, unlike the string code in the other response beans.
     */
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
        /**
         * Tag list; the adapters read indices 0 and 1 directly.
         */
        public ArrayList<String>KeyList;
        public String CatalogName;




    }
}
