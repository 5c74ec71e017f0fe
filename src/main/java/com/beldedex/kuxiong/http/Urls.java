/*
 * Holds the base request addresses for the game-box server, one constant per list or page. Most
 * end in ? or &, so query text can be appended straight on, as NetUtils.createRequestUrl does by
 * adding &key=value pairs. Several share one endpoint and differ only in a fixed CatalogID or
 * RootID filter.
 */
package com.beldedex.kuxiong.http;

public interface Urls {
    public static final String HOST ="http://c.gamebox.example/gameboxttsf/getInfo?";

    /**
     * Same endpoint as HOST, except that the path is spelled getinfo in lower case.
     */
    public static final String FenLei ="http://c.gamebox.example/gameboxttsf/getinfo?";
    public static final String RMPH =  "http://c.gamebox.example/gameboxttsf/hotData?";     //热门排行
    public static final String JSZD = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=317&";   //角色类
    /**
     * The two recommend addresses, here and RMSS, differ only in orderKey: isBest versus isHot.
     */
    public static final String RQFX =  "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isBest&status=1&";     //热门推荐
    public static final String PFTJ =   "http://c.gamebox.example/gameboxttsf/bestData?";        //评分推荐
    public static final String YXFZ =  "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=102&";
    //益智空间
    public static final String DZHB = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=230&";
    //对战回合
    public static final String ZZCL = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=306&";
    //自走策略
    public static final String DMXL = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=105&";
    //单机休闲
    public static final String RMSS = "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&";
    //热门搜索
    public static final String RQSS ="http://c.gamebox.example/gameboxttsf/newData?";
    //最近上线
    public static final String JDFH = "http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=201&";
    //经典复  古

    public static final String BTYX = "http://c.gamebox.example/gameboxttsf/getInfo?RootID=90&";
    //热点游戏
    public static final String KPYX = "http://c.gamebox.example/gameboxttsf/getInfo?RootID=288&";
    //开屏游戏
    public static final String XXWY ="http://c.gamebox.example/gameboxttsf/getInfo?CatalogID=310&";
    //休闲玩壹
    public static final String JSBY = "http://c.gamebox.example/gameboxttsf/getInfo?RootID=89&";
    //角色变异


    public static final String XQYM ="http://c.gamebox.example/gameboxttsf/getdesc?";

    /**
     * Tag search and game search end in ? with no fixed filter, so every condition comes from the
     * caller's parameters.
     */
    public static final String BQZS="http://c.gamebox.example/gameboxttsf/tagSearch?";

    public static final String SSYM ="http://c.gamebox.example/gameboxttsf/gameSearch?";


}
