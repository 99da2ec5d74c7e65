/*
 * Pairs getItemOffsets and onDraw through hasDivider. The first reserves the divider's intrinsic
 * size after each qualifying child, and the second paints the drawable into that reserved strip.
 */
package util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider under each row of a vertical list (or right of each column of a horizontal
 * one), except the last skipLast rows: the last data row and the blank footer need none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;
    public final int orientation;
    public final int skipLast;

    public DividerDecoration(Drawable divider, int orientation, int skipLast) {
        this.divider = divider;
        this.orientation = orientation;
        this.skipLast = skipLast;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // For example, 10 items with skipLast 2 give dividers at positions 0 to 7. An unpositioned
        // child gets none. The list must have an adapter set.
        return position != RecyclerView.NO_POSITION && position < parent.getAdapter().getItemCount() - skipLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            // Rows without a divider reserve no space on any side.
            outRect.setEmpty();
        } else if (orientation == RecyclerView.VERTICAL) {
            // The space equals the drawable's intrinsic height, which matches the bounds drawn
            // below, so the divider fills exactly the gap.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // The bounds start at the child's bottom edge, inside the reserved gap. onDraw
                // paints beneath the children, so rows drawn over the strip hide it.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(canvas);
        }
    }
}
