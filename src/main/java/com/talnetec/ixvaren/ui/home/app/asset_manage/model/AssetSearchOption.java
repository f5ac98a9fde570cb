/*
 * Holds the filter values of an asset search as plain strings, each set separately and read back
 * through its getter. AssetListView stores one of these and passes it unchanged to every page
 * request, so a change to the object affects the next page it loads. Every field starts as null
 * and stays null until its setter is called. No value is checked, trimmed or mapped here, so
 * turning an "all" or "no limit" choice into no filter happens wherever the request is built. It
 * is Serializable, so it can be put in an Intent or a Bundle.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage.model;

import java.io.Serializable;

/**
 * 资产的检索条件。部门、承包商、区域、楼号为“全部”，两个标记为“不限”或为空时不作限制。
 */
public class AssetSearchOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dept;
    private String integrator;
    private String area;
    private String building;
    private String location;
    private String model;
    private String sn;
    private String aliasRemark;
    /**
     * Both mark fields hold whatever string the caller sets; this class does not restrict their
     * values.
     */
    private String haveImageMark;
    private String inServiceMark;

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getIntegrator() {
        return integrator;
    }

    public void setIntegrator(String integrator) {
        this.integrator = integrator;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAliasRemark() {
        return aliasRemark;
    }

    public void setAliasRemark(String aliasRemark) {
        this.aliasRemark = aliasRemark;
    }

    public String getHaveImageMark() {
        return haveImageMark;
    }

    public void setHaveImageMark(String haveImageMark) {
        this.haveImageMark = haveImageMark;
    }

    public String getInServiceMark() {
        return inServiceMark;
    }

    public void setInServiceMark(String inServiceMark) {
        this.inServiceMark = inServiceMark;
    }
}
