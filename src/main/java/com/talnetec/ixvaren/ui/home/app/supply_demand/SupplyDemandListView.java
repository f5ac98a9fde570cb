/*
 * Paged list that fetches supply or demand posts through SupplyDemandBiz, using the current type,
 * category and appId. A refresh starts from cursor 0, and each page size comes from getPageCount.
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.SupplyDemandBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 供应或需求的分页列表，type 必须在设置适配器前给出；category 为 DEFAULT 时不限分类
 */
public class SupplyDemandListView extends BaseListView {

    private SupplyDemand.SupplyDemandType type;
    private SupplyDemand.SupplyDemandCategory category = SupplyDemand.SupplyDemandCategory.DEFAULT;
    /**
     * appId is passed through as it is; it stays null if never set.
     */
    private String appId;

    public SupplyDemandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return SupplyDemandBiz.retrieveSupplyDemands(type, category, 0, getPageCount(), appId);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Loading more passes the last item's id as the cursor; for example, a last id of 120 asks
        // for the page after 120. This assumes listData is non-empty and holds SupplyDemand items.
        return SupplyDemandBiz.retrieveSupplyDemands(type, category,
                ((SupplyDemand) listData.get(listData.size() - 1)).getId(), getPageCount(), appId);
    }

    public SupplyDemand.SupplyDemandType getType() {
        return type;
    }

    public void setType(SupplyDemand.SupplyDemandType type) {
        this.type = type;
    }

    /**
     * 在下一次刷新时生效
     */
    public void setCategory(SupplyDemand.SupplyDemandCategory category) {
        this.category = category;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
