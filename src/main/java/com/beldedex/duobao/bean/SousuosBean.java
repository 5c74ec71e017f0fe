/*
 * Paged reply holder whose data list feeds SssListAdapter. The first entry's name, version, size,
 * key list and image fill that adapter's top row, and every other entry supplies only its name.
 */
package com.beldedex.duobao.bean;

import java.util.ArrayList;

public class SousuosBean {

    public String code;
    public String msg;
    public String page;
    public String total;
    public ArrayList<Bean> data;

    public class Bean{
        public String softId;
        public String ResRank;
        public ArrayList<String> KeyList;
        public String Address;
        public String Img;
        public String resName;
        public int ResSize;
        public String ResVer;
        public String id;
    }
}
