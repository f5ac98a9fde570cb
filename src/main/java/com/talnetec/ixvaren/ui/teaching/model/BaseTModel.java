/*
 * Common parent for teaching models; it adds nothing to BaseModel except serialVersionUID.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.talnetec.ixvaren.model.BaseModel;

/**
 * 教学模块数据模型的基类
 */
public class BaseTModel extends BaseModel {
    private static final long serialVersionUID = 1L;
}
