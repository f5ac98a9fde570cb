/*
 * Stand-in for DragFlowLayout (com.heaven7.android.dragflowlayout), which no registry here serves.
 * A FlowLayout of data items whose views a DragAdapter makes. It has two drag states: idle, and
 * dragging (entered by beginDrag() or by a long press on an item, left by finishDrag()); every
 * item is bound again when the state changes. A long press picks the item up; while it is held,
 * moving the touch over another draggable item moves the held item to that place; lifting drops
 * it. Items that are IDraggable and say no are never picked up nor displaced.
 */
package com.heaven7.android.dragflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DragFlowLayout extends FlowLayout {

    public static final int DRAG_STATE_IDLE = 1;
    public static final int DRAG_STATE_DRAGGING = 2;

    public interface OnItemClickListener {
        void onItemClick(DragFlowLayout layout, View itemView, int dragState);
    }

    public interface OnDragStateChangeListener {
        void onDragStateChange(DragFlowLayout layout, int dragState);
    }

    private final List<Object> items = new ArrayList<Object>();
    private final DragItemManager itemManager = new DragItemManager();
    @SuppressWarnings("rawtypes")
    private DragAdapter adapter;
    private int dragState = DRAG_STATE_IDLE;
    private View heldView;
    private OnItemClickListener onItemClickListener;
    private OnDragStateChangeListener onDragStateChangeListener;

    public DragFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setDragAdapter(DragAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public DragItemManager getDragItemManager() {
        return itemManager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnDragStateChangeListener(OnDragStateChangeListener listener) {
        this.onDragStateChangeListener = listener;
    }

    public int getDragState() {
        return dragState;
    }

    public void beginDrag() {
        setDragState(DRAG_STATE_DRAGGING);
    }

    public void finishDrag() {
        if (heldView != null) {
            heldView.setAlpha(1f);
            heldView = null;
        }
        setDragState(DRAG_STATE_IDLE);
    }

    @SuppressWarnings("unchecked")
    private void setDragState(int state) {
        if (dragState == state) {
            return;
        }
        dragState = state;
        for (int i = 0; i < getChildCount(); i++) {
            adapter.onBindData(getChildAt(i), dragState, items.get(i));
        }
        if (onDragStateChangeListener != null) {
            onDragStateChangeListener.onDragStateChange(this, dragState);
        }
    }

    private boolean isDraggable(Object data) {
        return !(data instanceof IDraggable) || ((IDraggable) data).isDraggable();
    }

    @SuppressWarnings("unchecked")
    private View createItemView(Object data) {
        View itemView = LayoutInflater.from(getContext()).inflate(adapter.getItemLayoutId(), this, false);
        adapter.onBindData(itemView, dragState, data);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heldView == null && onItemClickListener != null) {
                    onItemClickListener.onItemClick(DragFlowLayout.this, v, dragState);
                }
            }
        });
        itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isDraggable(items.get(indexOfChild(v)))) {
                    return false;
                }
                beginDrag();
                heldView = v;
                v.setAlpha(0.5f);
                return true;
            }
        });
        return itemView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return heldView != null;
    }

    /**
     * The held item stays in the flow and only trades places as the touch crosses other items; the
     * library instead drags a floating copy of it in a window over the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (heldView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int to = indexOfChildAt((int) ev.getX(), (int) ev.getY());
                int from = indexOfChild(heldView);
                if (to != -1 && to != from && isDraggable(items.get(to))) {
                    Object data = items.remove(from);
                    removeView(heldView);
                    items.add(to, data);
                    addView(heldView, to);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                heldView.setAlpha(1f);
                heldView = null;
                break;
        }
        return true;
    }

    private int indexOfChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds, removes and lists the items of the layout.
     */
    public class DragItemManager {

        public void addItem(Object data) {
            addItem(items.size(), data);
        }

        public void addItem(int index, Object data) {
            items.add(index, data);
            addView(createItemView(data), index);
        }

        public boolean removeItem(Object data) {
            int index = items.indexOf(data);
            if (index == -1) {
                return false;
            }
            items.remove(index);
            removeViewAt(index);
            return true;
        }

        public void clearItems() {
            items.clear();
            removeAllViews();
        }

        @SuppressWarnings("unchecked")
        public <T> List<T> getItems() {
            return new ArrayList<T>((List<T>) items);
        }

        @SuppressWarnings("unchecked")
        public <T> T getItem(View itemView) {
            return (T) items.get(indexOfChild(itemView));
        }
    }
}
