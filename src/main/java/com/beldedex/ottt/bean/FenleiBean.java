/*
 * Holds the category list; CallFragment sorts its entries into grids by RootID.
 */
package com.beldedex.ottt.bean;

import java.util.ArrayList;

public class FenleiBean {
	
	public ArrayList<fenlei> data;
	public class fenlei{
		public String catalogName,catalogID;

	public int RootID;
	}

}
