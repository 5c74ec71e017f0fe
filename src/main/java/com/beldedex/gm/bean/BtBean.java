/*
 * Response holder whose data object carries three separate lists. The isBest and islatest entries
 * hold only softId, Img and resName, while the BT entries add version, size and a single Keys
 * string.
 */
package com.beldedex.gm.bean;

import java.util.ArrayList;

public class BtBean {
    public String code;
    public btsy data;
    public String msg;
    public String page;

    public class btsy {
        public ArrayList<Best> isBest;
        public ArrayList<Btyx> BT;
        public ArrayList<Latest> islatest;

        public class Latest {
            public String softId;
            public String Img;
            public String resName;
        }

        public class Best {
            public String softId;
            public String Img;
            public String resName;
        }

        public class Btyx {
            public String softId;
            public String resName;
            public String Img;
            public String ResVer;
            public int ResSize;
            public String Keys;
        }
    }
}
