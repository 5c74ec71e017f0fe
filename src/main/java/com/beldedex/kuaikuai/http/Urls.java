package com.beldedex.kuaikuai.http;

/**
 * List endpoints take a category or root id, then PageIndex and PageCount appended by the caller.
 */
public interface Urls {
    // 列表接口参数: CatalogID 或 RootID, PageIndex, PageCount

    String HOST = "http://c.gamebox.example/gameboxttsf/getInfo?";
    /**
     * Same endpoint as HOST except for the lowercase path segment getinfo.
     */
    String FenLei = "http://c.gamebox.example/gameboxttsf/getinfo?";  //分类get请求url


    //游戏首页

    String PFTJ = "http://c.gamebox.example/gameboxttsf/bestData?";  //  最佳推荐页
    String RMPH = "http://c.gamebox.example/gameboxttsf/hotData?";  //  热门排行页
    /**
     * Already carries query parameters and ends with '&', so paging parameters can be appended
     * directly.
     */
    String RQFX = "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isBest&status=1&";  //  热点分享页
    String RQSS = "http://c.gamebox.example/gameboxttsf/newData?";  //  最新上市页
    String RMSS = "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&";  //  热门上市页


    /**
     * Category constants are HOST plus an id and a trailing '&'; the caller appends paging
     * parameters.
     */
    String KPYX = HOST+"RootID=288&";  //  卡牌游戏
    String JSBY = HOST+"RootID=89&";  //  角色扮演
    String BTYX = HOST+"RootID=90&";
    String YXFZ = HOST+"CatalogID=102&";



    String JSZD = HOST+"CatalogID=317&";
    String XXWY = HOST+"CatalogID=310&";  //  休闲网游
    String DZHB = HOST+"CatalogID=230&";
    String JDFH = HOST+"CatalogID=201&";
    String DMXL = HOST+"CatalogID=105&";


    String ZZCL = HOST+"CatalogID=306&";


    // 以上分类地址后面加 PageIndex, PageCount



    String SSYM = "http://c.gamebox.example/gameboxttsf/gameSearch?";  // 游戏搜索
    String BQZS = "http://c.gamebox.example/gameboxttsf/tagSearch?";  // 标签搜索
    //游戏攻略地址拼接 + id
    String XQYM = "http://c.gamebox.example/gameboxttsf/getdesc?";  // 游戏攻略详情地址 id 为 攻略ID


}
