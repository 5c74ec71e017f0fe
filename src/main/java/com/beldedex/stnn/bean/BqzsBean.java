/*
 * Data holder for a paged response (code, msg, total, page) whose data list carries app entries
 * with id, version, size, name, image, keys text and address.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class BqzsBean {
    public String code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<Bqzs>data;
    public class Bqzs{
        public String softId;
        public String ResVer;
        public int ResSize;
        public String resName;
        public String Img;
        public String Keys;
        public String Address;
    }
}
