/*
 * Plain holder for a reply whose data splits into three lists. isBest and islatest entries carry
 * an id, a name and an image, while BT entries also carry an int size, keys and a version. The
 * inner classes are non-static, so each instance needs an enclosing instance.
 */
package com.beldedex.duobao.bean;

import java.util.ArrayList;

public class BtBean {
    public String code;
    public btsy data;
    public String page;
    public String msg;
    public class btsy{
        public ArrayList<Best> isBest;
        public ArrayList<Latest> islatest;
        public ArrayList<Btyx> BT;
        public class Best{
            public String softId;
            public String resName;
            public String Img;
        }
        public class Latest{
            public String softId;
            public String resName;
            public String Img;
        }
        public class Btyx{
            public int ResSize;
            public String Keys;
            public String softId;
            public String resName;
            public String Img;
            public String ResVer;
        }

    }
}
