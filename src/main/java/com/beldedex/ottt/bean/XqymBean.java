/*
 * Flat data holder for one app's detail record, including its tag list and image list.
 */
package com.beldedex.ottt.bean;

import java.util.ArrayList;

public class XqymBean {
	
	public String resName,softId,ResVer,ResRank,Address,Img,ResLanguage,content,CatalogName;
	public int ResSize;
	public Integer id;
	public ArrayList<String> KeyList,ImgList;

}
