/*
 * Tracks whether one parent row is expanded and turns a tap on the row into an expand or collapse.
 * expandView and collapseView change the flag first and then report the holder's adapter position
 * to the ExpandListener, so the listener already sees the new state. setExpanded only sets the
 * flag, so the adapter can restore state on rebind without a callback. A subclass can return false
 * from shouldToggleOnItemClick and call expandView or collapseView itself.
 */
package expandable;

import android.view.View;

/**
 * Holder of a parent row: knows whether its row is expanded and asks its adapter to show or hide
 * the child rows. A tap on the row toggles it unless shouldToggleOnItemClick says otherwise.
 */
public class ParentHolderBase extends BaseViewHolder {

    interface ExpandListener {
        void onParentExpanded(int adapterPosition);

        void onParentCollapsed(int adapterPosition);
    }

    private boolean expanded;
    private ExpandListener expandListener;

    public ParentHolderBase(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this::onRowClick);
    }

    void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean shouldToggleOnItemClick() {
        return true;
    }

    protected void expandView() {
        expanded = true;
        if (expandListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before layout, and the listener receives that value as it is.
            expandListener.onParentExpanded(getAdapterPosition());
        }
    }

    protected void collapseView() {
        expanded = false;
        if (expandListener != null) {
            expandListener.onParentCollapsed(getAdapterPosition());
        }
    }

    private void onRowClick(View view) {
        if (!shouldToggleOnItemClick()) {
            return;
        }
        if (expanded) {
            collapseView();
        } else {
            expandView();
        }
    }
}
