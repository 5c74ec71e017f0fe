/*
 * Holds one app's full details, including text content, language, a key list and an image list,
 * beyond the fields of the list entries.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class XqymBean {

    public String Img;
    public String resName;
    public String softId;
    public String CatalogName;
    public String ResVer;
    public String ResRank;
    public Integer id;
    public int ResSize;
    public String content;
    public String Address;
    public String ResLanguage;
    public ArrayList<String>KeyList;
    public ArrayList<String>ImgList;
}
