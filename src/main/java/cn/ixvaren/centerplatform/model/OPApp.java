/*
 * Serializable data holder for one app entry, filled by Gson from the app list reply and read
 * through getters only, since it has no setters.
 */
package cn.ixvaren.centerplatform.model;

import java.io.Serializable;

/**
 * OP平台上的应用：打开方式为网页
 */
public class OPApp implements Serializable {

    private int id;
    private String name;
    /** 图标地址 */
    private String icon;
    /** 应用网页地址 */
    private String url;
    /** 分类名 */
    private String category;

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

    public String getCategory() {
        return category;
    }
}
