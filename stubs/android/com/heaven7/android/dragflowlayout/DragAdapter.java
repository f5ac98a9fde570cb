/*
 * Stand-in for DragFlowLayout's DragAdapter (com.heaven7.android.dragflowlayout), which no registry
 * here serves. Tells a DragFlowLayout which layout an item has and how an item shows its data in
 * a drag state (DragFlowLayout.DRAG_STATE_IDLE or DRAG_STATE_DRAGGING).
 */
package com.heaven7.android.dragflowlayout;

import android.view.View;

public abstract class DragAdapter<T> {

    public abstract int getItemLayoutId();

    public abstract void onBindData(View itemView, int dragState, T data);
}
