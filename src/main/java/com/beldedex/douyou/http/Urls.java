/*
 * Holds the base request URLs of the game-box API as constants; each ends in ? or & so callers
 * append further key=value query parameters directly.
 */
package com.beldedex.douyou.http;

public interface Urls {
    String HOST = "http://api.gamebox.example/gameboxttsf/getInfo?";//本调用数据接口公共头
    /**
     * Same as HOST except for the lowercase getinfo path segment.
     */
    String FenLei = "http://api.gamebox.example/gameboxttsf/getinfo?";//本调用数据公共请求头
    String BTYX = HOST + "RootID=90&";
    String JSBY = HOST + "RootID=89&";//角色扮演
    String DMXL = HOST + "CatalogID=105&";
    String KPYX = HOST + "RootID=288&";//卡牌游戏
    String ZZCL = HOST + "CatalogID=306&";
    String JSZD = HOST + "CatalogID=317&";
    String YXFZ = HOST + "CatalogID=102&";
    String BQZS = "http://api.gamebox.example/gameboxttsf/tagSearch?";
    String XXWY = HOST + "CatalogID=310&";

    String PFTJ = "http://api.gamebox.example/gameboxttsf/bestData?";

    String JDFH = HOST + "CatalogID=201&";
    String RQFX = "http://api.gamebox.example/gameboxttsf/recommend?orderKey=isBest&status=1&";
    String RMPH = "http://api.gamebox.example/gameboxttsf/hotData?";//热门排行

    String RMSS = "http://api.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&";
    String RQSS = "http://api.gamebox.example/gameboxttsf/newData?";

    String SSYM="http://api.gamebox.example/gameboxttsf/gameSearch?";//搜索

    String XQYM = "http://api.gamebox.example/gameboxttsf/getdesc?";//详情
    /**
     * Spells out the same base as HOST instead of building on it, so changing HOST does not change
     * this constant.
     */
    String DZHB="http://api.gamebox.example/gameboxttsf/getInfo?CatalogID=230&";


}
