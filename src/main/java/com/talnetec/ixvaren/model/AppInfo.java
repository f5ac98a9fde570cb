/*
 * Holds five app description strings that are set only through the constructor. The class has no
 * getters, so the values are read only through its fields.
 */
package com.talnetec.ixvaren.model;

/**
 * 交给网页的应用信息
 */
public class AppInfo {
    private String name;
    private String version;
    private String copyright;
    private String icon;
    private String description;

    public AppInfo(String name, String version, String copyright, String icon, String description) {
        this.name = name;
        this.version = version;
        this.copyright = copyright;
        this.icon = icon;
        this.description = description;
    }
}
