/*
 * Request URL prefixes for one remote service. Most build on HOST and add a RootID or CatalogID
 * filter, and the rest point at other service paths. Each ends in ? or &, so callers append more
 * query parameters directly. FenLei differs from HOST only in its lowercase getinfo path.
 */
package com.beldedex.gm.http;

public interface Urls {
    String HOST = "http://c.gamebox.example/gameboxttsf/getInfo?";

    String FenLei = "http://c.gamebox.example/gameboxttsf/getinfo?";

    String BTYX = HOST+"RootID=90&";

    String JSBY = HOST+"RootID=89&";

    String DMXL = HOST+"CatalogID=105&";

    String RQFX = "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isBest&status=1&";

    String PFTJ = "http://c.gamebox.example/gameboxttsf/bestData?";

    String RMSS = "http://c.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&";

    String RMPH = "http://c.gamebox.example/gameboxttsf/hotData?";

    String JDFH = HOST+"CatalogID=201&";

    String KPYX = HOST+"RootID=288&";

    String ZZCL = HOST+"CatalogID=306&";

    String XXWY = HOST+"CatalogID=310&";

    String JSZD = HOST+"CatalogID=317&";

    String YXFZ = HOST+"CatalogID=102&";

    String DZHB = HOST+"CatalogID=230&";

    String BQZS = "http://c.gamebox.example/gameboxttsf/tagSearch?";

    String RQSS = "http://c.gamebox.example/gameboxttsf/newData?";

    String SSYM = "http://c.gamebox.example/gameboxttsf/gameSearch?";

    String XQYM = "http://c.gamebox.example/gameboxttsf/getdesc?";
}
