/*
 * Holds a paged list response: code, message, total and page as Strings, plus a list of Bqzs
 * entries whose Keys is one String, not a list.
 */
package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class BqzsBean {

    public String code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<Bqzs> data;
    public class Bqzs{
        //软件名
        public String resName;
        //版本号
        public String ResVer;
        //图标
        public String Img;
        //文件大小
        public int ResSize;
        //软件类型
        public String Keys;
        //下载地址
        public String Address;
        //软件Id
        public String softId;
    }
}
