/*
 * Shows a fixed-format book's table of contents as a tree built by TreeViewAdapter and gates each
 * chapter through the listener's canOpenChapter. Expanded node ids are written back to the
 * caller's set through onExpanded and onCollapsed. The constructor replays that set, so a rebuilt
 * adapter reopens the same branches.
 */
package adapter;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Set;

import tree.TreeModel;
import tree.TreeViewAdapter;

/**
 * Table of contents of a fixed-format book (bookType "fixed"). Chapters the listener does not allow (not purchased,
 * not a sample) are marked locked and are not opened. The ids of expanded entries are kept in the
 * given set.
 */
public class FixedTocAdapter extends TreeViewAdapter {

    public interface OnTocItemListener {
        void onTocRefresh(String url);

        void onChapterSelected(String value);

        boolean canOpenChapter(String cid);
    }

    private final Set<Long> expandedNodes;
    private OnTocItemListener tocListener;

    public FixedTocAdapter(Activity activity, Set<Long> expandedNodes, TreeModel<Long> tree, int maxDepth,
                           HashMap<Long, String> labels, String bookType) {
        super(activity, tree, maxDepth, labels);
        this.expandedNodes = expandedNodes;
        for (Long node : expandedNodes) {
            tree.expandChildren(node);
        }
        notifyDataSetChanged();
    }

    public void setTocListener(OnTocItemListener tocListener) {
        this.tocListener = tocListener;
        notifyDataSetChanged();
    }

    @Override
    protected String suffixOf(long node) {
        // Evaluated on every bind, which is why setTocListener refreshes the list; before a
        // listener is set, no entry gets a suffix.
        return tocListener != null && !tocListener.canOpenChapter(idOf(node)) ? "  \uD83D\uDD12" : "";
    }

    @Override
    protected void onExpanded(long node) {
        expandedNodes.add(node);
    }

    @Override
    protected void onCollapsed(long node) {
        expandedNodes.remove(node);
    }

    @Override
    protected void onNodeSelected(String id) {
        // A refused chapter only shows a toast; onChapterSelected is not called.
        if (tocListener.canOpenChapter(id)) {
            tocListener.onChapterSelected(id);
        } else {
            Toast.makeText(activity, "Buy this book to read this chapter.", Toast.LENGTH_SHORT).show();
        }
    }
}
