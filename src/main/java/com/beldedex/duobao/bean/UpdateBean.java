/*
 * Holds an update's version code, version name and update URL, all as strings.
 */
package com.beldedex.duobao.bean;

public class UpdateBean {

    public String versionCode;
    public String versionName;
    public String updateurl;

}
