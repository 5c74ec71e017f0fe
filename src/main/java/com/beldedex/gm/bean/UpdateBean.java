/*
 * Holds versionCode, versionName and updateurl, all as strings, so any numeric comparison needs
 * parsing first.
 */
package com.beldedex.gm.bean;

public class UpdateBean {
    public String versionCode;
    public String versionName;
    public String updateurl;
}
