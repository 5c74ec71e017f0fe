/*
 * Holds a response whose data object groups three lists. BT entries carry a version, a size and
 * keys, while isBest and islatest entries carry only an id, a name and an icon.
 */
package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class BtBean {

    public String code;
    public String msg;
    public String page;
    public btsy data;
    public class btsy{
        public ArrayList<Btyx> BT;
        public ArrayList<Best> isBest;
        public ArrayList<Latest> islatest;
        public class Btyx{
            //软件ID
            public String softId;
            public String resName;
            public String ResVer;
            public int ResSize;
            public String Img;
            public String Keys;
        }
        public class Best{
            //软件ID
            public String softId;
            public String resName;
            public String Img;

        }
        public class Latest{
            //软件ID
            public String softId;
            public String resName;
            public String Img;

        }
    }
}
