/*
 * Adds nothing to ServingAdapter; it gives the search screens their own type for serving rows, as
 * SearchServingActivity uses.
 */
package com.talnetec.ixvaren.ui.message.search;

import android.content.Context;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.message.serving.ServingAdapter;

import java.util.List;

/**
 * 搜索结果中的服务号：与服务号列表的搜索结果相同
 */
public class ResultServingAdapter extends ServingAdapter {

    public ResultServingAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }
}
