/*
 * Arranges children in a grid of equal cells, with gaps of space pixels around every cell. The
 * column count is capped by the number of counted children, and the row count follows from it.
 * Children get exact cell sizes and are measured and placed inside onLayout, and any leftover
 * width or height is split evenly into outer margins. With aspect above zero each cell keeps
 * height = width × aspect. With spanFirst, the first child takes a col × col block and the rest
 * fill rows below it. Attributes are read once in init, and the setters only change fields.
 */
package org.mivaro.and.essentials.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.mivaro.and.essentials.R;

public class UniformLayout extends ViewGroup {

    /**
     * init clamps this to at least 1.
     */
    private int columns = 1;
    /**
     * Cell height divided by cell width; 0 lets cells stretch to fill the row height.
     */
    private float aspect;
    private int space;
    private boolean countHiddenViews;
    /**
     * Changed only through setSpanFirst; init reads no attribute for it.
     */
    private boolean spanFirst;

    /**
     * Skips init, so the field defaults apply: one column, no aspect and no spacing.
     */
    public UniformLayout(Context context) {
        super(context);
    }

    public UniformLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public UniformLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UniformLayout,
                defStyle, 0);

        // Columns below 1 become 1, a negative aspect becomes positive and a negative space
        // becomes 0, so layouts from XML divide by at least one column.
        columns = Math.max(1, a.getInteger(R.styleable.UniformLayout_columns, 1));
        aspect = Math.abs(a.getFloat(R.styleable.UniformLayout_aspect, 0));
        space = Math.max(0, a.getInteger(R.styleable.UniformLayout_space, 0));
        countHiddenViews = a.getBoolean(R.styleable.UniformLayout_countHiddenViews, false);

        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isSpanFirst()) {
            spannedLayout(l, t, r, b);
            return;
        }
        Log.v("UL", "OnLayout");
        int width = r - l;
        int height = b - t;

        // GONE children are skipped unless countHiddenViews is set; INVISIBLE children always take
        // a cell.
        int shownCount = 0;
        Log.v("UL", "w: " + width + " h: " + getBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE || countHiddenViews) {
                shownCount++;
            }
        }

        if (shownCount == 0) {
            return;
        }

        // Example: width 330, height 500, 3 columns, space 10, 5 children and aspect 0 give col 3,
        // row 2, spaceW 40, spaceH 30, w 290 / 3 = 96 and h 470 / 2 = 235.
        int col = Math.min(columns, shownCount);
        // Ceiling division: 5 children over 3 columns give 4 / 3 + 1 = 2 rows.
        int row = (shownCount - 1) / col + 1;
        int spaceW = (1 + col) * space;
        int spaceH = (1 + row) * space;
        int w = (width - spaceW) / col;
        int h;
        // With aspect 1 in the example, h starts at 96; 2 × 96 + 30 = 222 fits in 500, so w stays
        // 96 and the grid is centered vertically.
        if (aspect > 0) {
            h = (int) (w * aspect);
            // When rows sized by aspect overflow, the height becomes the limit and the width is
            // derived back from it so the ratio holds, leaving spare width.
            if (row * h + spaceH > height) {
                h = (height - spaceH) / row;
                w = (int) (h / aspect);
            }
        } else h = (height - spaceH) / row;

        // Integer rounding and spare space become equal outer margins; in the example offsetLeft
        // is (330 - 40 - 288) / 2 = 1 and, with aspect 1, offsetTop is (470 - 192) / 2 = 139.
        int offsetLeft = (width - spaceW - col * w) / 2;
        int offsetTop = (height - spaceH - row * h) / 2;
        int x = 0, y = 0;

        int wspec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int hspec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE || countHiddenViews) {
                // Each cell starts one gap in, then moves by a cell plus a gap for every column or
                // row already filled.
                int childLeft = offsetLeft + space + x * w + x * space;
                int childTop = offsetTop + space + y * h + y * space;
                v.measure(wspec, hspec);
                v.layout(childLeft, childTop, childLeft + w, childTop + h);
                x++;
                // Children fill rows left to right and wrap after col cells.
                if (x == col) {
                    x = 0;
                    y++;
                }
            }
        }

    }

    /**
     * Places the first child as a col × col block at the top-left margin, and the other counted
     * children in rows of col cells beneath it.
     */
    private void spannedLayout(int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int shownCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE || countHiddenViews) {
                shownCount++;
            }
        }

        if (shownCount == 0) {
            return;
        }

        int col = Math.min(columns, shownCount);
        // The block takes one child, so the rest need (shownCount - 2) / col + 1 rows: 7 children
        // over 3 columns give 5 / 3 + 1 = 2 rows.
        int row = (shownCount - 2) / col + 1;
        int spaceW = (1 + col) * space;
        // Gaps are counted for each spanned row and each regular row, plus one outer gap.
        int spaceH = (1 + col + row) * space;
        int w = (width - spaceW) / col;
        // The height left after spacing is split over col spanned rows plus row regular rows.
        int h = (height - spaceH) / (col + row);

        int offsetLeft = (width - spaceW - col * w) / 2;
        int offsetTop = (height - spaceH - (row + col) * h) / 2;
        // the first child spans col x col cells, the rest start below it
        int x = 0, y = col;

        int wspec = View.MeasureSpec.makeMeasureSpec(w * col, View.MeasureSpec.EXACTLY);
        int hspec = View.MeasureSpec.makeMeasureSpec(h * col, View.MeasureSpec.EXACTLY);

        // Child 0 becomes the block whatever its visibility, sized col cells each way without the
        // gaps between them.
        View span = getChildAt(0);
        span.measure(wspec, hspec);
        span.layout(offsetLeft, offsetTop, offsetLeft + w * col, offsetTop + h * col);
        wspec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        hspec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        // Starting from index 1 keeps the block out of the regular grid.
        for (int i = 1; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE || countHiddenViews) {
                int childLeft = offsetLeft + space + x * w + x * space;
                int childTop = offsetTop + space + y * h + y * space;
                v.measure(wspec, hspec);
                v.layout(childLeft, childTop, childLeft + w, childTop + h);
                x++;
                if (x == col) {
                    x = 0;
                    y++;
                }
            }
        }

    }

    /**
     * The number of columns to display
     */
    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public boolean isCountHiddenViews() {
        return countHiddenViews;
    }

    public void setCountHiddenViews(boolean countHiddenViews) {
        this.countHiddenViews = countHiddenViews;
    }

    public boolean isSpanFirst() {
        return spanFirst;
    }

    public void setSpanFirst(boolean spanFirst) {
        this.spanFirst = spanFirst;
    }
}
