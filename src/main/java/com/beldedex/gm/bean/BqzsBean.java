/*
 * Paged response holder whose entries keep their tags as one Keys string rather than a list;
 * ResSize is the only numeric field.
 */
package com.beldedex.gm.bean;

import java.util.ArrayList;

public class BqzsBean {
    public String code;
    public String total;
    public String msg;
    public String page;
    public ArrayList<Bqzs> data;

    public class Bqzs {
        public String softId;
        public String resName;
        public String Img;
        public String ResVer;
        public int ResSize;
        public String Keys;
        public String Address;
    }
}
