/*
 * Base for list adapters backed by a BaseModel list: supplies row count, item lookup and
 * position-based ids, leaving views to subclasses.
 */
package com.talnetec.ixvaren.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.talnetec.ixvaren.model.BaseModel;

import java.util.List;

/**
 * 列表适配器基类：数据为一个 BaseModel 列表，由调用者持有并修改，改后 notifyDataSetChanged。
 */
public abstract class ZYAdapter extends BaseAdapter {

    protected List<BaseModel> baseModelList;
    protected Context context;

    public ZYAdapter(List<BaseModel> baseModelList, Context context) {
        // The list is stored as passed, not copied, so the owner's changes show up after
        // notifyDataSetChanged.
        this.baseModelList = baseModelList;
        this.context = context;
    }

    public List<BaseModel> getBaseModelList() {
        return baseModelList;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return baseModelList == null ? 0 : baseModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return baseModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items move.
        return position;
    }
}
