/*
 * Holds a paged response whose Bean entries feed SssListAdapter, which reads resName, ResVer,
 * ResSize, KeyList and Img; code, total and page stay Strings.
 */
package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class SousuosBean {
    public String code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<Bean> data;
    public class Bean{
        public int ResSize;
        public String ResRank;
        public String Address;
        public String resName;
        public String Img;
        public String ResVer;
        public String softId;
        public ArrayList<String> KeyList;
        public String id;
    }
    
}
