package com.beldedex.ottt.simple.domain;

/**
 * What the app records of a download: its id (the URL's hashCode), the game's name and icon, and
 * the URL.
 */
public class MyBusinessInfLocal {

    private final int id;
    private final String name;
    private final String icon;
    private final String url;

    public MyBusinessInfLocal(int id, String name, String icon, String url) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
