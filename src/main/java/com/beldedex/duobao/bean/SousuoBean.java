/*
 * Reply holder with a code, a message and a list of entries that carry name, image, rank, address,
 * version, an int size and a key list, with no page or total.
 */
package com.beldedex.duobao.bean;

import java.util.ArrayList;

public class SousuoBean {
    public String code;
    public String msg;
    public ArrayList<Bean> data;
    public class Bean{
        public String Img;
        public String resName;
        public String softId;
        public String ResRank;
        public String Address;
        public int ResSize;
        public String ResVer;
        public String id;
        public ArrayList<String> KeyList;
    }
}
