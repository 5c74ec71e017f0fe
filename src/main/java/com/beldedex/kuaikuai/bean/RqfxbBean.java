/*
 * Holds a paged response whose entries carry only a name, an icon and a softId.
 */
package com.beldedex.kuaikuai.bean;

import java.util.ArrayList;

public class RqfxbBean {

    public String code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<RqBean> data;
    public class RqBean{
        public String resName;
        public String Img;
        public String softId;
    }
}
