/*
 * Carries a version name, a version code and an update URL, all as Strings.
 */
package com.beldedex.kuaikuai.bean;

public class UpdateBean {

    public String versionName;
    public String versionCode;
    public String updateurl;
}
