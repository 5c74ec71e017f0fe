/*
 * Holds a list of catalogs, each with a name, a string id and an int root id.
 */
package com.beldedex.duobao.bean;

import java.util.ArrayList;

public class FenleiBean {
	public ArrayList<fenlei> data;
    public class fenlei{
		public String catalogName;
		public String catalogID;
		public int  RootID;
	}
}
