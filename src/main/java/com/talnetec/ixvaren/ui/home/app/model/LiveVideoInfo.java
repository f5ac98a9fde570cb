/*
 * Model class with no fields of its own beyond serialVersionUID.
 */
package com.talnetec.ixvaren.ui.home.app.model;

import com.talnetec.ixvaren.model.BaseModel;

/**
 * 直播视频的信息
 */
public class LiveVideoInfo extends BaseModel {
    private static final long serialVersionUID = 1L;
}
