/*
 * Category list that CallFragment parses: each entry's name, RootID and catalogID.
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class FenleiBean {
	public ArrayList<fenlei> data;
	public class fenlei{
	public String catalogName;
	public int RootID;
	public String catalogID;
}
}
