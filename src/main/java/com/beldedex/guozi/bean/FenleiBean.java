/*
 * Category list parsed in CallFragment; RootID decides which grid shows each entry.
 */
package com.beldedex.guozi.bean;

import java.util.ArrayList;

public class FenleiBean {
	public ArrayList<fenlei> data;

	public class fenlei{
		public String catalogID;
		public int RootID;
		public String catalogName;
	}
}
