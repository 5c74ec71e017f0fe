/*
 * Data holder for a paged response whose data list gives each entry's softId, name and image.
 */
package com.beldedex.stnn.bean;

import java.util.ArrayList;

public class RqfxbBean {
    public String code;
    public String msg;
    public String total;
    public String page;
    public ArrayList<RqBean>data;
    public class RqBean{
        public String softId;
        public String resName;
        public String Img;
    }
}
