/*
 * Paged response holder whose entries SssListAdapter renders. For the first entry it reads
 * resName, ResVer, ResSize, KeyList and Img, so ResVer and KeyList must be non-null there.
 */
package com.beldedex.gm.bean;

import java.util.ArrayList;

public class SousuosBean {
    public String msg;
    public ArrayList<Bean> data;
    public String code;
    public String total;
    public String page;

    public class Bean {
        public String softId;
        public String resName;
        public String Img;
        public int ResSize;
        public String ResVer;
        public String Address;
        public String id;
        public String ResRank;
        public ArrayList<String> KeyList;
    }
}
