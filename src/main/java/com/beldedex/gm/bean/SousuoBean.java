/*
 * Response holder with the same entry fields as SousuosBean.Bean but no total or page; its code is
 * a string, unlike the int code in KpyxBean.
 */
package com.beldedex.gm.bean;

import java.util.ArrayList;

public class SousuoBean {
    public String msg;
    public ArrayList<Bean> data;
    public String code;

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
