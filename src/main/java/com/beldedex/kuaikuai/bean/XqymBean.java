/*
 * Holds one entry's full details as a top-level object, adding an image list, a key list, a
 * language and an Integer id to the usual name, version and size fields.
 */
package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class XqymBean {

    //软件名
    public String resName;
    //版本号
    public String ResVer;
    //图标
    public String Img;
    //文件大小
    public int ResSize;
    //软件详细
    public String content;
    //下载地址
    public String Address;
    //星级
    public String ResRank;
    //软件Id
    public String softId;
    //软件类型
    public String CatalogName;

    public ArrayList<String> ImgList;
    public ArrayList<String> KeyList;
    public Integer id;
    public String ResLanguage;


}
