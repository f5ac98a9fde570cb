/*
 * A single-method callback. MoreActionWindow implements it abstractly, so its subclasses receive
 * the index of the tapped row.
 */
package com.talnetec.ixvaren.widget.window;

/**
 * 弹出窗口中某一项被点击，position 为该项在列表中的位置
 */
public interface OnActionItemClickListener {
    void onActionItemClick(int position);
}
