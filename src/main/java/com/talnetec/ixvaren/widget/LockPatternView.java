/*
 * Turns touches on a 3 x 3 grid into an ordered list of cells and draws the grid, the links
 * between chosen cells and a trailing line to the finger. The pattern list and the selected matrix
 * are kept in step: addCell sets both, clearPattern empties both, and hitCell skips selected cells
 * so each cell joins a pattern at most once. onTouchEvent drives the listener: cleared on every
 * press, start on the first hit cell, cell added for each new cell, and detected on release. All
 * geometry is recomputed from the current size and padding on each call.
 */
package com.talnetec.ixvaren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnetec.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 的手势图案输入：按下后依次划过的点连成图案，抬起时交给 OnPatternListener
 */
public class LockPatternView extends View {

    /**
     * 图案中的一个点（行、列均为 0~2）
     */
    public static class Cell {
        /**
         * All nine cells are created once, so Cell.of hands out shared instances and cells can be
         * compared by identity.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        /** 正常 */
        Correct,
        /** 错误，以红色显示 */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Order in which cells were chosen. The live list is passed to onPatternCellAdded, while
     * onPatternDetected receives a copy.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>();
    /**
     * selected[row][column] mirrors membership in pattern, so hit tests and drawing can check a
     * cell without scanning the list.
     */
    private final boolean[][] selected = new boolean[3][3];
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from the first hit cell until release or cancel. It also decides whether onDraw draws
     * the trailing line to the finger.
     */
    private boolean inProgress;
    /**
     * Last touch position, used as the free end of the trailing line.
     */
    private float touchX;
    private float touchY;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Strokes are 3 and 4 dp, so on a density 2.0 screen they are 6 and 8 pixels wide.
        circlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 图案转为字符串：每个点为一位数字 row * 3 + column
     */
    public static String patternToString(List<Cell> pattern) {
        // A null pattern gives an empty string. Since each cell maps to one digit from 0 to 8, the
        // string has one character per cell.
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Worked example: cells (0,0), (1,1) and (2,2) give "048".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        // Clearing also resets the display mode, so a pattern shown as wrong returns to normal on
        // the next press.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    private float cellWidth() {
        // The area inside the padding is split into three equal parts; a width of 330 with 15
        // padding on each side gives 100 per cell.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Gives the center of a column: with left padding 15 and cell width 100, column 1 sits at
        // 15 + 100 * 1.5 = 165.
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private float radius() {
        // The radius is 30% of the smaller cell side, so 100 x 120 cells give a radius of 30.
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    /**
     * 触点所在的、尚未选中的点，没有则为 null
     */
    private Cell hitCell(float x, float y) {
        // Scans row by row and returns the first unselected cell whose circle contains the point.
        // Circles never overlap because 0.3 of a cell side is less than half of it.
        float r = radius();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - centerX(j);
                float dy = y - centerY(i);
                // Compares squared distances to avoid a square root: a touch 20 px from a center
                // hits a radius of 30 because 400 <= 900.
                if (!selected[i][j] && dx * dx + dy * dy <= r * r) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        // Both structures are updated before the listener runs, so the list it receives already
        // ends with the new cell.
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While input or the view is disabled, ACTION_DOWN is not consumed, so the rest of that
        // gesture is not delivered here.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts over: the previous pattern and wrong display are dropped, and
                // onPatternCleared fires even if the press misses every cell.
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                Cell first = hitCell(touchX, touchY);
                if (first != null) {
                    // A press that misses every cell leaves inProgress false; the first cell
                    // reached by a later move then starts the pattern and fires onPatternStart.
                    inProgress = true;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternStart();
                    }
                    addCell(first);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that land between cells return null and only refresh the trailing line.
                Cell cell = hitCell(touchX, touchY);
                if (cell != null) {
                    if (!inProgress) {
                        inProgress = true;
                        if (onPatternListener != null) {
                            onPatternListener.onPatternStart();
                        }
                    }
                    addCell(cell);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A release with no cell ever hit reports nothing. Otherwise the listener gets a
                // copy, so later clearing of the view's own list does not change what it holds.
                if (inProgress) {
                    inProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the pattern and reports it cleared, never detected. clearPattern
                // already invalidates, so no separate redraw is needed.
                inProgress = false;
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One color is used for the links and the selected circles, chosen by display mode.
        // Unselected rings are drawn light gray in either mode.
        int color = getResources().getColor(displayMode == DisplayMode.Wrong
                ? R.color.gesture_lock_red_color : R.color.gesture_lock_normal_color);
        float r = radius();
        linePaint.setColor(color);
        // Links join consecutive cells, so a pattern of n cells draws n - 1 lines, which is why k
        // starts at 1.
        for (int k = 1; k < pattern.size(); k++) {
            Cell a = pattern.get(k - 1);
            Cell b = pattern.get(k);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), linePaint);
        }
        // While a gesture is active the last cell is joined to the finger; after release only the
        // fixed links remain.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, linePaint);
        }
        // Circles are drawn after the lines, so the links sit underneath them.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(selected[i][j] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(j), centerY(i), r, circlePaint);
                if (selected[i][j]) {
                    circlePaint.setStyle(Paint.Style.FILL);
                    // Selected cells also get a filled dot of one third the ring radius, so a
                    // radius of 30 gives a dot of 10.
                    canvas.drawCircle(centerX(j), centerY(i), r / 3, circlePaint);
                }
            }
        }
    }
}
