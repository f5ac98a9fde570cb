/*
 * Lists cloud disk nodes for the stored condition through FileBiz, one page per request: page 1 on
 * a fresh refresh, then the next page on each footer load. Calling setAdapter with loadData false
 * makes only the next fresh refresh return null without a request, so a search screen can stay
 * empty until a keyword is entered.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CDSearchCondition;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 按检索条件分页列出云盘结点
 */
public class CloudNodeListView extends BaseListView {

    private CDSearchCondition condition;
    /**
     * Last page fetched. It is advanced only after the request returns.
     */
    private int page = 1;
    /**
     * 设置适配器时不加载数据（如搜索界面，等输入了关键字再加载）
     */
    private boolean skipFirstLoad;

    public CloudNodeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCondition(CDSearchCondition condition) {
        this.condition = condition;
    }

    public void setAdapter(ZYAdapter adapter, boolean loadData) {
        // The flag is set before the base setAdapter runs, so any load that call starts already
        // sees it.
        skipFirstLoad = !loadData;
        setAdapter(adapter);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // One-shot: clearing the flag here makes the following refresh, such as the one a search
        // starts, query the server.
        if (skipFirstLoad) {
            skipFirstLoad = false;
            return null;
        }
        List<BaseModel> list = FileBiz.getCloudNodeList(condition, 1);
        page = 1;
        return list;
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        List<BaseModel> list = FileBiz.getCloudNodeList(condition, page + 1);
        page++;
        return list;
    }
}
