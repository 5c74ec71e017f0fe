/*
 * Data holder for a response with code, msg and a list of app entries carrying version, rank,
 * size, address and key list.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class SousuoBean {
    public String code;
    public String msg;

    public ArrayList<Bean>data;
    public class Bean{
        public String softId;
        public String resName;
        public String ResVer;
        public String ResRank;
        public String  Img;
        public String Address;
        public int ResSize;
        public String id;
        public ArrayList<String>KeyList;
    }
}
