/*
 * Plain holder for one app's full record: name, image and image list, version, size, catalog, tag
 * list, address, text content and language.
 */
package com.beldedex.gm.bean;

import java.util.ArrayList;

public class XqymBean {
    public String Address;
    public String CatalogName;
    public String ResVer;
    public String content;
    public int ResSize;
    public ArrayList<String> KeyList;
    public Integer id;
    public String resName;
    public String Img;
    public ArrayList<String>ImgList;
    public String softId;
    public String ResRank;
    public String ResLanguage;
}
