/*
 * Holds the category list; CallFragment groups entries by RootID and looks up catalogID by
 * catalogName.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class FenleiBean {
    public ArrayList<fenlei> data;


    public class fenlei{
        public String catalogID;
        public String catalogName;
        public int RootID;
    }

}
