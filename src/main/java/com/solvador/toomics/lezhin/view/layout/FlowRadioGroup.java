/*
 * onMeasure and onLayout both run the same flow pass: the first only sizes the group and the
 * second places each child. Row breaks therefore agree whenever both get the same width.
 */
package com.solvador.toomics.lezhin.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * A RadioGroup that lays its children out left to right, wrapping to a new row when one is full.
 * Children keep their own size; their LayoutParams give the spacing around them.
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the group's own specs first; flow reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // With an unspecified width nothing wraps, and all children sit in one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int[] size = flow(maxWidth, false);
        // resolveSize fits the wanted size, with padding added back, to the parent's limits.
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width minus padding; if it differs from the measured one, row breaks can
        // move.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Puts the measured children in rows no wider than maxWidth, laying them out when isLayout;
     * returns the width and height they take.
     */
    private int[] flow(int maxWidth, boolean isLayout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space; INVISIBLE ones still do.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The width includes the trailing horizontal spacing, so the last child of a row
            // counts its spacing too.
            int childWidth = child.getMeasuredWidth() + spacing(child, true);
            // With maxWidth 100 and each child 40 wide plus 10 spacing, the first sits at x 0 and
            // the second at 50, ending at exactly 100, which fits. The third would reach 150, so
            // it starts a new row. The x > 0 test puts a child wider than maxWidth alone on its
            // own row instead of leaving an empty row above it.
            if (x > 0 && x + childWidth > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (isLayout) {
                int left = getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += childWidth;
            width = Math.max(width, x);
            // The row height is its tallest child plus that child's vertical spacing.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + spacing(child, false));
        }
        // The last row's height is added here, since no further wrap adds it.
        return new int[]{width, y + rowHeight};
    }

    private int spacing(View child, boolean isHorizontal) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Params of any other type give no spacing.
        if (params instanceof LayoutParams) {
            return isHorizontal ? ((LayoutParams) params).horizontalSpacing : ((LayoutParams) params).verticalSpacing;
        }
        return 0;
    }

    /**
     * Spacing after a child: horizontalSpacing to its right, verticalSpacing below it. The child
     * wraps its content.
     */
    public static class LayoutParams extends RadioGroup.LayoutParams {
        private final int horizontalSpacing;
        private final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
