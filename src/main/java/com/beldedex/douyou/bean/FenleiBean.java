/*
 * Holds the category list. CallFragment uses each entry's RootID to choose the grid its
 * catalogName appears in.
 */
package com.beldedex.douyou.bean;

import java.util.ArrayList;

public class FenleiBean {
	public ArrayList<fenlei> data;

	public class fenlei {

		public String catalogName;
		public String catalogID;
		public int RootID;

	}

	
	
	

	
}
