/*
 * Lays out up to nine adapter-made children in a three-column grid of square cells. setData
 * rebuilds the children and flags a pending display. onMeasure sizes each cell from the available
 * width and adds height row by row. onLayout places the cells, and on the first layout after
 * setData it passes each cell and its item to the adapter, so the adapter fills views that already
 * have their final size.
 */
package cn.ixvaren.android.view.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvaren.android.utils.DensityUtil;

import java.util.List;

/**
 * 九宫格: 每行3个正方形格子, 最多显示9个, 格子间隔3dp。格子的View和内容由 NineGridViewAdapter 提供。
 */
public class NineGridView<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMN_COUNT = 3;

    /**
     * Gap between cells: 3dp converted to pixels.
     */
    private int gap;
    private NineGridViewAdapter<T> adapter;
    private List<T> data;
    /** 设置数据后, 下一次布局时显示格子内容 */
    private boolean needDisplay;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = DensityUtil.dip2px(context, 3);
    }

    public void setAdapter(NineGridViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * 须先 setAdapter。超过9个的数据不显示。
     */
    public void setData(final List<T> data) {
        this.data = data;
        // Each call discards the old cells and builds new ones, so no view is reused between data
        // sets; data must not be null.
        removeAllViews();

        int count = Math.min(MAX_COUNT, data.size());
        for (int i = 0; i < count; i++) {
            final int index = i;
            View itemView = adapter.genItemView(getContext());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is captured separately for each cell, and the whole list, including
                    // items past the ninth, is passed to the adapter.
                    adapter.onItemClick(getContext(), v, index, data);
                }
            });
            addView(itemView);
        }

        needDisplay = true;
        requestLayout();
    }

    private int getCellSize(int width) {
        // Example: width 320, no padding and a gap of 6 give (320 - 12) / 3 = 102; integer
        // division drops any remainder.
        return (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellSize = Math.max(0, getCellSize(width));
        int count = getChildCount();
        // Rounds up, so 4 cells need 2 rows.
        int rows = (count + COLUMN_COUNT - 1) / COLUMN_COUNT;

        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }

        int height = getPaddingTop() + getPaddingBottom();
        if (rows > 0) {
            height += rows * cellSize + (rows - 1) * gap;
        }
        // Width is taken from the measure spec as given, whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellSize = Math.max(0, getCellSize(r - l));
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int left = getPaddingLeft() + (i % COLUMN_COUNT) * (cellSize + gap);
            // Cell i sits in column i % 3 and row i / 3, so cell 4 is at column 1, row 1.
            int top = getPaddingTop() + (i / COLUMN_COUNT) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }

        // 只在设置数据后显示一次, 显示内容时改变格子的 LayoutParams 引起的重新布局不会再次显示
        if (needDisplay) {
            needDisplay = false;
            for (int i = 0; i < count; i++) {
                adapter.onDisplayItem(getContext(), getChildAt(i), data.get(i));
            }
        }
    }
}
