/*
 * Holds the parameters of a cloud disk listing request and is Serializable. The setters return
 * this, so a condition can be built in one chained expression. When no order key or order
 * direction has been set, the getters return "date" and "desc". clone copies every field except
 * nodeId and searchWord, so a copy keeps the token, teacher, types and ordering but has no folder
 * and no search word.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.model;

import java.io.Serializable;

public class CDSearchCondition implements Serializable {
    private String token;
    private String nodeId;
    private String teacherId;
    private CDListType cdListType;
    private CDFileType cdFileType;
    private String orderKey;
    private String orderValue;
    private String searchWord;

    public String getToken() {
        return token;
    }

    public CDSearchCondition setToken(String token) {
        this.token = token;
        return this;
    }

    public String getNodeId() {
        return nodeId;
    }

    public CDSearchCondition setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return this;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public CDSearchCondition setTeacherId(String teacherId) {
        this.teacherId = teacherId;
        return this;
    }

    public CDListType getCdListType() {
        return cdListType;
    }

    public CDSearchCondition setCdListType(CDListType cdListType) {
        this.cdListType = cdListType;
        return this;
    }

    public CDFileType getCdFileType() {
        return cdFileType;
    }

    public CDSearchCondition setCdFileType(CDFileType cdFileType) {
        this.cdFileType = cdFileType;
        return this;
    }

    public String getOrderKey() {
        // The default comes from the getter and is never stored, so the field stays null until it
        // is set.
        return orderKey == null ? "date" : orderKey;
    }

    public CDSearchCondition setOrderKey(String orderKey) {
        this.orderKey = orderKey;
        return this;
    }

    public String getOrderValue() {
        return orderValue == null ? "desc" : orderValue;
    }

    public CDSearchCondition setOrderValue(String orderValue) {
        this.orderValue = orderValue;
        return this;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public CDSearchCondition setSearchWord(String searchWord) {
        this.searchWord = searchWord;
        return this;
    }

    /**
     * Reads the raw fields, so an unset order stays null in the copy and only defaults when read
     * through its getter; for example, a condition set to nodeId "5" and search word "a" gives a
     * copy where both are null.
     */
    public static CDSearchCondition clone(CDSearchCondition origin) {
        CDSearchCondition target = new CDSearchCondition();
        target.token = origin.token;
        target.orderValue = origin.orderValue;
        target.cdFileType = origin.cdFileType;
        target.orderKey = origin.orderKey;
        target.cdListType = origin.cdListType;
        target.teacherId = origin.teacherId;
        return target;
    }

    /**
     * FileBiz sends the constant name as text, so renaming a constant changes the value sent to
     * the service.
     */
    public enum CDListType {
        /**
         * 获取文件和文件夹
         */
        all,

        /**
         * 获取文件
         */
        file,

        /**
         * 获取文件夹
         */
        dir
    }

    /**
     * The constant names are sent as the "class" parameter of a listing request, so they must stay
     * exactly as the service expects them.
     */
    public enum CDFileType {
        allFiles,

        image,

        music,

        video,

        other
    }
}
