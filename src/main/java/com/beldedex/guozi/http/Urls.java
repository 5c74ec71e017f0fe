/*
 * Holds the base request URLs for the game-box server's list, category, tag-search, detail and
 * search endpoints. Each one ends in '?' or '&' so that query pairs can be appended straight after
 * it.
 */
package com.beldedex.guozi.http;

/**
 * 存储网址
 * 
 */
public interface Urls {

	/**
	 * 主页地址
	 */
	public static final String PFTJ = "http://c.gamebox.example/gameboxttsf/bestData?";
	public static final String RMPH = "http://c.gamebox.example/gameboxttsf/hotData?";
	public static final String RQSS = "http://c.gamebox.example/gameboxttsf/newData?";
	/**
	 * RQFX and RMSS share the recommend path and the preset status=1. They differ only in the
	 * preset orderKey value, isBest versus isHot.
	 */
	public static final String RQFX = "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isBest&status=1&";
	public static final String RMSS = "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&";
	
	/**
	 * HOST is the bare getInfo endpoint. The constants after it call the same path with one RootID
	 * or CatalogID already fixed, so callers add only the remaining pairs.
	 */
	public static final String HOST = "http://c.gamebox.example/gameboxttsf/getInfo?";
	public static final String BTYX = "http://c.gamebox.example/gameboxttsf/getInfo?RootID=90&";
	public static final String XXWY = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=310&";
	public static final String YXFZ = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=102&";
	public static final String DMXL = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=105&";
	public static final String KPYX = "http://c.gamebox.example/gameboxttsf/getInfo?RootID=288&";
	
	/**
	 * The tag search, detail and game search endpoints carry no preset parameters.
	 */
	public static final String BQZS = "http://c.gamebox.example/gameboxttsf/tagSearch?";
	public static final String XQYM = "http://c.gamebox.example/gameboxttsf/getdesc?";
	public static final String SSYM = "http://c.gamebox.example/gameboxttsf/gameSearch?";
	/**
	 * 分类的地址
	 */
	public static final String FenLei = "http://c.gamebox.example/gameboxttsf/getinfo?";
	/**
	 * These category constants repeat the getInfo pattern, each with one fixed RootID or CatalogID
	 * filter.
	 */
	public static final String JDFH = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=201&";
	public static final String DZHB = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=230&";
	public static final String JSBY="http://c.gamebox.example/gameboxttsf/getInfo?RootID=89&";
	public static final String JSZD="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=317&";
	public static final String ZZCL="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=306&";
}
