/*
 * Computes per-item offsets so grid cells keep equal gaps and equal widths. Every item first gets
 * half a gap on each side, and the first and last adapter positions add the vertical edge. Grid
 * items then have their left and right replaced by a span-based split. Items outside a
 * GridLayoutManager instead get half the horizontal edge added on each side.
 */
package com.talnetec.ixvaren.ui.app.edit.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 分组宫格的间距（dp）：格子之间 gapHorizontal / gapVertical，列表边缘 edgeHorizontal / edgeVertical
 */
public class GridSectionAverageGapItemDecoration extends RecyclerView.ItemDecoration {
    private float gapHorizontal;
    private float gapVertical;
    private float edgeHorizontal;
    private float edgeVertical;

    public GridSectionAverageGapItemDecoration(float gapHorizontal, float gapVertical,
                                               float edgeHorizontal, float edgeVertical) {
        this.gapHorizontal = gapHorizontal;
        this.gapVertical = gapVertical;
        this.edgeHorizontal = edgeHorizontal;
        this.edgeVertical = edgeVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving: an odd gap of 9 px gives 4 on each side, so neighbours end up 8 px
        // apart.
        int gapH = dp(parent, gapHorizontal) / 2;
        int gapV = dp(parent, gapVertical) / 2;
        outRect.set(gapH, gapV, gapH, gapV);
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top += dp(parent, edgeVertical);
        }
        if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom += dp(parent, edgeVertical);
        }
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int first = lp.getSpanIndex();
            int last = first + lp.getSpanSize() - 1;
            float g = dp(parent, gapHorizontal);
            float e = dp(parent, edgeHorizontal);
            // each is the row's total horizontal spacing shared equally by the spans. For example,
            // in pixels, e=16, g=8 and 4 spans give (32+24)/4 = 14 per cell.
            float each = (2 * e + (spanCount - 1) * g) / spanCount;
            // Left starts at the edge and drops by each minus g per span, so a cell's right plus
            // its neighbour's left always equals g. With the numbers above, span 0 gets 16 and -2,
            // span 1 gets 10 and 4, and span 3 gets -2 and 16. That is 14 per cell.
            outRect.left = Math.round(e + first * (g - each));
            outRect.right = Math.round(each - e - last * (g - each));
        } else {
            outRect.left += dp(parent, edgeHorizontal) / 2;
            outRect.right += dp(parent, edgeHorizontal) / 2;
        }
    }

    /**
     * The cast truncates the converted value. For example, 1.5 dp at density 1.5 gives 2.25 px,
     * which becomes 2.
     */
    private static int dp(View view, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }
}
