/*
 * Models the category list; CallFragment sorts its entries into grids by RootID.
 */
package com.beldedex.ttsf.bean;

import java.util.ArrayList;

public class FenleiBean {
	public ArrayList<fenlei> data;
	
	public class fenlei{
		public int RootID;
		public String catalogName;
		public String catalogID;
	}
}
