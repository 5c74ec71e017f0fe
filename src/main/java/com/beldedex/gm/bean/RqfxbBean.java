/*
 * Paged response holder whose entries carry only softId, resName and Img; the status fields are
 * all strings.
 */
package com.beldedex.gm.bean;

import java.util.ArrayList;

public class RqfxbBean {
    public String msg;
    public ArrayList<RqBean> data;
    public String code;
    public String total;
    public String page;

    public class RqBean {
        public String softId;
        public String resName;
        public String Img;
    }
}
