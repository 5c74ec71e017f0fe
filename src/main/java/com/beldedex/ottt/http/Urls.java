/*
 * Holds the endpoint URL prefixes for the game catalogue service as interface constants. Each
 * value ends in "?" or "&", so query pairs can be appended directly. NetUtils.createRequestUrl
 * starts every pair with "&": HOST plus the key a=1 becomes "...getInfo?&a=1", and JSBY plus a=1
 * becomes "...getInfo?RootID=89&&a=1".
 */
package com.beldedex.ottt.http;

public  interface Urls {
	 /**
	  * HOST and FenLei differ only in the case of the path segment (getInfo versus getinfo). They
	  * are separate strings, so they map to different cache files.
	  */
	 public static final String HOST="http://c.gamebox.example/gameboxttsf/getInfo?";
	 public static final String FenLei="http://c.gamebox.example/gameboxttsf/getinfo?";
	 public static final String XQYM="http://c.gamebox.example/gameboxttsf/getdesc?";//详情页面
	 /**
	  * RQFX and RMSS hit the same recommend path with the same status. They differ only in the
	  * orderKey value.
	  */
	 public static final String RQFX="http://c.gamebox.example/gameboxttsf/recommend?orderKey=isBest&status=1&";
	 public static final String RMSS="http://c.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&";//首页热门搜索
	 public static final String XXWY="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=310&";//休闲娱乐
	 public static final String JSZD="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=317&";//驾驶指导
	 public static final String JSBY="http://c.gamebox.example/gameboxttsf/getInfo?RootID=89&";//驾驶必备
	 public static final String DMXL="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=105&";
	 public static final String JDFH="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=201&";//京东返还
	 public static final String YXFZ="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=102&";//游戏放置
	 public static final String ZZCL="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=306&";
	 public static final String KPYX="http://c.gamebox.example/gameboxttsf/getInfo?RootID=288&";//开屏游戏
	 public static final String DZHB="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=230&";//电子货币
	 public static final String BQZS="http://c.gamebox.example/gameboxttsf/tagSearch?";//标签展示
	 public static final String PFTJ="http://c.gamebox.example/gameboxttsf/bestData?";
	 public static final String BTYX="http://c.gamebox.example/gameboxttsf/getInfo?RootID=90&";
	 public static final String RMPH="http://c.gamebox.example/gameboxttsf/hotData?";
	 public static final String RQSS="http://c.gamebox.example/gameboxttsf/newData?";
	 public static final String SSYM="http://c.gamebox.example/gameboxttsf/gameSearch?";
}
