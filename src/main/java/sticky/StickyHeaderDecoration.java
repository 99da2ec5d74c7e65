/*
 * Reserves, in getItemOffsets, a gap the height of the group's header above each row that starts a
 * group. In onDrawOver it paints the header views into those gaps, plus one pinned header for the
 * group of the first visible child. Both paths go through header(), which keeps one ViewHolder per
 * header id, rebinds it and lays it out at the origin. Drawing then moves the canvas to the needed
 * top. startsGroup decides which rows get a gap by comparing neighbouring header ids.
 */
package sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Draws the StickyHeaderAdapter's headers: above the first row of each group, and for the group
 * at the top of the list pinned to the top edge until the next group's header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public final StickyHeaderAdapter<RecyclerView.ViewHolder> adapter;
    /**
     * Holds one holder per header id, created on first use. This class never removes entries, so
     * holders stay for the decoration's lifetime.
     */
    public final HashMap<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public StickyHeaderDecoration(StickyHeaderAdapter<? extends RecyclerView.ViewHolder> adapter) {
        // The unchecked cast only widens the holder type. Every holder passed back to the adapter
        // was created by that same adapter.
        this.adapter = (StickyHeaderAdapter<RecyclerView.ViewHolder>) adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // For example, a 40 px header pushes a group's first row down 40 px. Unpositioned rows,
        // rows with a negative id and rows continuing a group get 0.
        outRect.set(0, startsGroup(position) ? header(parent, position).itemView.getHeight() : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips children with no adapter position, rows without a header, and later children
            // that continue a group. The first visible child always passes when it has a header,
            // because it carries the pinned header.
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0
                    || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = header(parent, position).itemView;
            // If the first child has scrolled above the top, this clamps to 0 and the header stays
            // pinned. A group start lower down gets its header drawn in its own gap, one header
            // height above the row.
            int top = Math.max(0, child.getTop() - header.getHeight());
            if (i == 0) {
                // the pinned header moves up as the next group's first row reaches it
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition)) {
                        // The next group's header is drawn at next.top - h, so the pinned one must
                        // end there. For example, h = 40 and next.top = 100 give top <= 20, and
                        // the header slides up as the next row rises.
                        top = Math.min(top, next.getTop() - 2 * header.getHeight());
                        break;
                    }
                }
            }
            // save and restore keep each translation from shifting later headers.
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /** True for a row with a header id different from the row before it. */
    public boolean startsGroup(int position) {
        if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0) {
            return false;
        }
        // Position 0 starts a group whenever its id is non-negative. For example, ids 5, 5, 7 make
        // rows 0 and 2 group starts.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    public RecyclerView.ViewHolder header(RecyclerView parent, int position) {
        // All rows of one group share an id, so they share one cached holder.
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        // bound again each time, so a header follows the rows after the list changes
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        // Width is the parent's width less its horizontal padding, as the layout params allow.
        // Height is unspecified, so a wrap_content header takes its natural height. A null
        // getLayoutParams would throw here.
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(),
                header.getLayoutParams().width), ViewGroup.getChildMeasureSpec(height, 0, header.getLayoutParams().height));
        // The header is laid out at the origin, and onDrawOver places it by translating the
        // canvas.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }
}
