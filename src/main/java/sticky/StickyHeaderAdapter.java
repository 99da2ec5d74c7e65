/*
 * Supplies a sticky-header decoration with each row's group id, plus a view holder it can create
 * and bind for any group's header.
 */
package sticky;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** An adapter whose rows are grouped under headers that stick to the top of the list. */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /** The group of the row at position, or a negative id for a row without a header. */
    long getHeaderId(int position);

    /**
     * The decoration calls this once per header id and then reuses the holder. Its view needs
     * layout params, because they are read when it is measured.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * The position may be any row of the group, for example the first visible row when the header
     * is pinned.
     */
    void onBindHeaderViewHolder(VH holder, int position);
}
