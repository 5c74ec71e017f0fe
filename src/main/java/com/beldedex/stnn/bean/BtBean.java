/*
 * Data holder for a paged response whose data object groups three app lists: isBest and islatest
 * with id, name and image only, and BT with version, size and keys as well.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class BtBean  {
    public String code;
    public String msg;
    public String page;
    public btsy data;
    public class btsy{
        public ArrayList<Best> isBest;
        public ArrayList<Latest> islatest;
        public ArrayList<Btyx> BT;
        public class Btyx{
            public String softId;
            public String resName;
            public String ResVer;
            public String Img;
            public int ResSize;
            public String Keys;
        }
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
    }




}
