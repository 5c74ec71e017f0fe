/*
 * Category list holder; CallFragment sorts each entry's catalogName into a grid by its RootID.
 */
package com.beldedex.stst.bean;

import java.util.ArrayList;

public class FenleiBean {
	
	public class fenlei{
		public String catalogName;
		public String catalogID;
		public int RootID;
	}
	
	public ArrayList<fenlei> data;
	
}
