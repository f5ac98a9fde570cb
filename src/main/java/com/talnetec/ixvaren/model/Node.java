/*
 * Search result node, Gson-filled, with its child list starting empty.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务器查找一个组织结构节点的结果：它的下级节点和直属成员
 */
public class Node extends Struct {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a node with no "struct_list" still returns a list.
     */
    @SerializedName("struct_list")
    private List<Struct> structList = new ArrayList<Struct>();

    public List<Struct> getStructList() {
        return structList;
    }
}
