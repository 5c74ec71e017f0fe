/*
 * Paged search data holder; SssListAdapter renders its Bean list, using name, version, size, image
 * and KeyList for the first entry and only names after it.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class SousuosBean {
    public String code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<Bean>data;
    public class Bean{
        public String softId;
        public String resName;
        public String ResVer;
        public String ResRank;
        public String Img;
        public String Address;
        public int ResSize;
        public String id;
        public ArrayList<String>KeyList;
    }
}
