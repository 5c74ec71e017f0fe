/*
 * Holds a list of category rows; RootID groups each catalogName and catalogID under a parent.
 */
package com.beldedex.kuxiong.bean;

import java.util.ArrayList;

public class FenleiBean {
	public ArrayList<FenleiBean.fenlei> data;
	public class fenlei{
		public int RootID;
		public String catalogID;
		public String catalogName;
	}
}
