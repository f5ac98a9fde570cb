/*
 * Carries one Organization plus an optional ExtraAction set by the chained setter. extraAction
 * stays null unless a sender sets it, and the setter returns this so it can follow the
 * constructor.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.Organization;

/**
 * 一个组织（群组）已加入、退出、新建或修改；extraAction 为 DELETE_ORG 时表示该组织要从列表中移除
 */
public class InsertOrUpdateOrgEvent {
    private Organization org;
    private ExtraAction extraAction;

    public InsertOrUpdateOrgEvent(Organization org) {
        this.org = org;
    }

    public Organization getOrg() {
        return org;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }

    public InsertOrUpdateOrgEvent setExtraAction(ExtraAction extraAction) {
        this.extraAction = extraAction;
        return this;
    }
}
