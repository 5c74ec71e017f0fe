/*
 * Holds a response with a code, a message and entries carrying a name, icon, version, size, rank,
 * key list, address and ids, with no paging fields.
 */
package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class SousuoBean {
    public String code;
    public String msg;
    public ArrayList<Bean> data;
    public class Bean{
        public String resName;
        public String Img;
        public String ResVer;
        public int ResSize;
        public String ResRank;
        public ArrayList<String> KeyList;
        public String id;
        public String Address;
        public String softId;
    }
}
