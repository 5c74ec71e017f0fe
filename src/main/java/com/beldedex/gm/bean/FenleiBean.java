/*
 * Catalog list response; each entry's RootID decides which CallFragment grid shows its name.
 */
package com.beldedex.gm.bean;

import java.util.ArrayList;

public class FenleiBean {
    public ArrayList<fenlei> data;

    public class fenlei {
        public String catalogID;
        public String catalogName;
        public int RootID;
    }
}
