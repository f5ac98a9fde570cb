/*
 * Wraps either a category header string or a ZyApp, so both kinds can share one sectioned list in
 * AppEditAdapter.
 */
package com.talnetec.ixvaren.ui.app.edit.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.talnetec.ixvaren.model.ZyApp;

/**
 * 编辑常用应用列表中的一行：分类标题或一个应用
 */
public class AppEditSection extends SectionEntity<ZyApp> {

    public AppEditSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public AppEditSection(ZyApp app) {
        super(app);
    }
}
