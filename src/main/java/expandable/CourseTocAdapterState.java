/*
 * The rows list is the only source of positions. Each entry pairs a parent index with a child
 * index, or -1 for the parent's own row, and it is rebuilt from parentList and the expanded set
 * after every change. Parent holders report clicks through the expand listener set in
 * onCreateViewHolder. The adapter then updates the set, rebuilds rows and notifies only the
 * inserted or removed range. Expansion is saved by parent index, so restoring assumes the same
 * parent order.
 */
package expandable;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter over parent rows that expand to show their child rows. It keeps which
 * parents are expanded (also across a saved instance state) and maps list positions to a parent
 * or one of its children.
 */
public abstract class CourseTocAdapterState<P extends ParentListItem<C>, C, PVH extends ParentHolderBase, CVH extends BaseViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentHolderBase.ExpandListener {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final String EXPANDED_KEY = "expandable.EXPANDED_PARENTS";

    private final List<P> parentList;
    /**
     * Compares parents by identity, so equal but distinct objects are tracked separately. A parent
     * keeps its state only while that same object stays in parentList.
     */
    private final Set<P> expanded = Collections.newSetFromMap(new IdentityHashMap<>());
    // each row: {parent index, child index or -1 for the parent row}
    private final List<int[]> rows = new ArrayList<>();

    public CourseTocAdapterState(List<P> parentList) {
        this.parentList = parentList;
        buildRows();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    /**
     * Example: three parents, with the second expanded and holding two children, give rows {0,-1},
     * {1,-1}, {1,0}, {1,1}, {2,-1}.
     */
    private void buildRows() {
        rows.clear();
        for (int i = 0; i < parentList.size(); i++) {
            P parent = parentList.get(i);
            rows.add(new int[]{i, -1});
            if (expanded.contains(parent)) {
                for (int j = 0; j < parent.getChildList().size(); j++) {
                    rows.add(new int[]{i, j});
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup, viewType);
            // Every parent holder reports expand and collapse back to this adapter.
            holder.setExpandListener(this);
            return holder;
        }
        return onCreateChildViewHolder(viewGroup, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        P parent = parentList.get(row[0]);
        // A parent holder gets its expanded state before the subclass binds it, so binding can
        // rely on that state.
        if (row[1] < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.setExpanded(expanded.contains(parent));
            onBindParentViewHolder(parentHolder, row[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1], parent.getChildList().get(row[1]));
        }
    }

    @Override
    public void onParentExpanded(int adapterPosition) {
        // A negative position means the holder is no longer in the adapter, so the event is
        // ignored.
        if (adapterPosition < 0) {
            return;
        }
        expandParentAt(rows.get(adapterPosition)[0]);
    }

    @Override
    public void onParentCollapsed(int adapterPosition) {
        if (adapterPosition < 0) {
            return;
        }
        int parentIndex = rows.get(adapterPosition)[0];
        P parent = parentList.get(parentIndex);
        // Collapsing a parent that is not expanded does nothing.
        if (!expanded.remove(parent)) {
            return;
        }
        // Taken before the rebuild. The parent row's position is the same either way, since only
        // rows after it change.
        int start = rowOf(parentIndex, -1) + 1;
        buildRows();
        // Example: a parent at row 4 with three children removes rows 5 to 7.
        notifyItemRangeRemoved(start, parent.getChildList().size());
    }

    private void expandParentAt(int parentIndex) {
        P parent = parentList.get(parentIndex);
        // Expanding an already expanded parent notifies nothing.
        if (!expanded.add(parent)) {
            return;
        }
        buildRows();
        // Counts the children at the time of the rebuild; a parent with no children notifies an
        // empty range.
        notifyItemRangeInserted(rowOf(parentIndex, -1) + 1, parent.getChildList().size());
    }

    /**
     * A linear scan over all rows. Returns -1 when the pair is not listed, such as a child of a
     * collapsed parent.
     */
    private int rowOf(int parentIndex, int childIndex) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0] == parentIndex && rows.get(i)[1] == childIndex) {
                return i;
            }
        }
        return -1;
    }

    /** Expands the given parent (its children are listed under it). */
    public void expandParent(P parent) {
        // indexOf uses equals, unlike the identity set, so it finds the first equal parent.
        int index = parentList.indexOf(parent);
        if (index >= 0) {
            expandParentAt(index);
        }
    }

    /** Expands the parent at this index of the parent list. */
    public void expandPosition(int parentIndex) {
        // An out-of-range index throws from parentList.get.
        expandParentAt(parentIndex);
    }

    /** Collapses every parent, so that no children are listed. */
    public void expandParentNone() {
        expanded.clear();
        buildRows();
        notifyDataSetChanged();
    }

    /** Rebinds one child row (when its parent is expanded). */
    public void notifyChildChanged(int parentIndex, int childIndex) {
        int row = rowOf(parentIndex, childIndex);
        if (row >= 0) {
            notifyItemChanged(row);
        }
    }

    /** Rebuilds every row; expanded parents stay expanded when asked to, else all collapse. */
    public void notifyParentDataSetChanged(boolean preserveExpansion) {
        if (!preserveExpansion) {
            expanded.clear();
        }
        buildRows();
        notifyDataSetChanged();
    }

    public void saveState(Bundle outState) {
        // Indexes are stored in list order, for example [0, 2] when the first and third parents
        // are expanded.
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < parentList.size(); i++) {
            if (expanded.contains(parentList.get(i))) {
                indexes.add(i);
            }
        }
        outState.putIntegerArrayList(EXPANDED_KEY, indexes);
    }

    public void restoreState(Bundle savedInstanceState) {
        ArrayList<Integer> indexes = savedInstanceState.getIntegerArrayList(EXPANDED_KEY);
        // A bundle saved without this key leaves the current expansion untouched.
        if (indexes == null) {
            return;
        }
        expanded.clear();
        for (int index : indexes) {
            // Indexes beyond a now-shorter parentList are skipped.
            if (index < parentList.size()) {
                expanded.add(parentList.get(index));
            }
        }
        buildRows();
        notifyDataSetChanged();
    }
}
