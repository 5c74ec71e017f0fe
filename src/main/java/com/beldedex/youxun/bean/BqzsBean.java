/*
 * Paged result holding status fields and a list of Bqzs app entries (id, name, size, icon,
 * version, keys, address).
 */
package com.beldedex.youxun.bean;

import java.util.ArrayList;

public class BqzsBean {
public String code;
public ArrayList<Bqzs> data;
public String page;
public String msg;
public String total;

public class Bqzs{
	public String softId;
	public String resName;
	public int ResSize;
	public String Img;
	public String ResVer;
	public String Keys;
	public String Address;
}
}
