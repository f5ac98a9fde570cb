package cn.ixvaren.android.view.ninegrid;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * NineGridView 的适配器: 生成格子的View, 在格子有了大小后显示数据, 处理格子的点击。
 */
public abstract class NineGridViewAdapter<T> {

    /**
     * 生成一个格子的View
     */
    protected abstract View genItemView(Context context);

    /**
     * 在格子的View中显示数据。调用时格子已经布局, view 的宽高即格子大小。
     */
    protected abstract void onDisplayItem(Context context, View view, T t);

    /**
     * 点击了第 index 个格子, list 为 NineGridView 的全部数据
     */
    protected void onItemClick(Context context, View view, int index, List<T> list) {
    }
}
