/*
 * Adapts a TreeModel<Long> to list rows: visible caches the model's visible list, and
 * notifyDataSetChanged refreshes that cache before redrawing. Each row is a TextView with an
 * expand marker, the title from labels and a subclass suffix. onRowClicked toggles or selects and
 * refreshes after a toggle itself, while any other change to the tree needs a notifyDataSetChanged
 * call to show.
 */
package tree;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of a TreeViewList: the visible nodes of a tree, indented by level, each labelled with the
 * part after '#' of its "id#label" text. A tap on a node with children expands or collapses it;
 * a tap on any other node selects it (onNodeSelected with the part before '#').
 */
public abstract class TreeViewAdapter extends BaseAdapter {

    protected final Activity activity;
    protected final TreeModel<Long> tree;
    protected final int maxDepth;
    protected final HashMap<Long, String> labels;
    private List<Long> visible;

    protected TreeViewAdapter(Activity activity, TreeModel<Long> tree, int maxDepth, HashMap<Long, String> labels) {
        this.activity = activity;
        this.tree = tree;
        this.maxDepth = maxDepth;
        this.labels = labels;
        visible = tree.getVisibleList();
    }

    @Override
    public void notifyDataSetChanged() {
        visible = tree.getVisibleList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Long getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return visible.get(position);
    }

    protected String idOf(long node) {
        String label = labels.get(node);
        // Every shown node needs a label containing '#'; for "12#Intro" this gives "12".
        return label.substring(0, label.indexOf('#'));
    }

    protected String titleOf(long node) {
        String label = labels.get(node);
        // For "12#Intro" this gives "Intro"; with no '#', indexOf is -1 and the whole label
        // becomes the title.
        return label.substring(label.indexOf('#') + 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        long node = visible.get(position);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        // The indent grows 16dp per level on top of 12dp: at density 2 and level 2, left padding
        // is 24 + 32 × 2 = 88 px.
        row.setPadding(padding + (int) (16 * density) * tree.getLevel(node), padding, padding, padding);
        // Leaves get no marker; a parent shows ▾ when expanded and ▸ when collapsed.
        String marker = tree.getChildren(node).isEmpty() ? "" : (tree.isExpanded(node) ? "▾ " : "▸ ");
        row.setText(marker + titleOf(node) + suffixOf(node));
        return row;
    }

    /** Extra text after a row's title (such as a lock mark); none by default. */
    protected String suffixOf(long node) {
        return "";
    }

    /** Handles a tap on the row at the position (TreeViewList calls it). */
    public void onRowClicked(int position, boolean collapsible) {
        long node = visible.get(position);
        // A non-collapsible tap, or a tap on a leaf, selects the node instead of toggling it.
        if (collapsible && !tree.getChildren(node).isEmpty()) {
            if (tree.isExpanded(node)) {
                tree.collapseChildren(node);
                onCollapsed(node);
            } else {
                tree.expandChildren(node);
                onExpanded(node);
            }
            // Refreshes visible from the changed tree so the children appear or vanish at once.
            notifyDataSetChanged();
        } else {
            onNodeSelected(idOf(node));
        }
    }

    protected void onExpanded(long node) {
    }

    protected void onCollapsed(long node) {
    }

    protected abstract void onNodeSelected(String id);
}
