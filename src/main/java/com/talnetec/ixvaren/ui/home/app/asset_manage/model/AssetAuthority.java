/*
 * Gson fills the permission strings from the response. canEdit is true only when the list exists
 * and holds exactly the string "edit", so a missing list means no editing.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 当前用户对资产的操作权限（control_types 中的 "view"、"edit"）
 */
public class AssetAuthority implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("control_types")
    private List<String> controlTypes;

    public boolean canEdit() {
        return controlTypes != null && controlTypes.contains("edit");
    }
}
