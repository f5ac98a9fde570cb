/*
 * Lists the current user's organizations for selection. Each refresh fetches the user's info from
 * the server, writes its organization list into the app's cached user, then drops filtered entries
 * before returning the rest. Paging is off: the footer loader returns an empty list and load-more
 * is disabled.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户所在的组织（从服务器取最新的，并更新本地缓存）。默认不含官方组织；
 * 可再去掉一个指定的组织；getAllOrg 时含官方组织。
 */
public class OrganizationSelectListView extends BaseListView {
    /**
     * The three filter fields are read inside doRefreshNew, so their setters must run before a
     * refresh for the change to show.
     */
    private boolean filterOfficialOrg = true;
    /**
     * -1 excludes nothing unless some organization really has id -1.
     */
    private int needFilterOrgId = -1;
    private boolean getAllOrg;

    public OrganizationSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<Organization> orgs = UserBiz.getUserInfo(App.getToken()).getOrganizations();
        if (orgs == null) {
            orgs = new ArrayList<Organization>();
        }
        // The cache gets the full unfiltered list, including an empty one when the server sent
        // none.
        App.updateCacheUser(orgs);
        List<BaseModel> list = new ArrayList<BaseModel>();
        for (Organization org : orgs) {
            // This exclusion applies whatever getAllOrg and filterOfficialOrg say.
            if (org.getId() == needFilterOrgId) {
                continue;
            }
            // getAllOrg overrides filterOfficialOrg: with getAllOrg true the official organization
            // is kept even if filterOfficialOrg is true.
            if (!getAllOrg && filterOfficialOrg && org.getId() == AppConfig.OFFICIAL_ORG_ID) {
                continue;
            }
            list.add(org);
        }
        return list;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        return new ArrayList<BaseModel>();
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }

    public void setFilterOfficialOrg(boolean filterOfficialOrg) {
        this.filterOfficialOrg = filterOfficialOrg;
    }

    public void setNeedFilterOrgId(int needFilterOrgId) {
        this.needFilterOrgId = needFilterOrgId;
    }

    public void setGetAllOrg(boolean getAllOrg) {
        this.getAllOrg = getAllOrg;
    }
}
