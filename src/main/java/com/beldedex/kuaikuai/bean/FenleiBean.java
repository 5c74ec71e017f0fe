/*
 * Holds the category rows that CallFragment parses and then splits by RootID.
 */
package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class FenleiBean {

    public ArrayList<fenlei> data;
    public class fenlei{
        public String catalogName;
        public String catalogID;
        public int RootID;

    }
}
