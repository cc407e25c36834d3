/*
 * Shows a PDF book's table of contents through TreeViewAdapter and forwards a selected entry's id
 * to the listener's onChapterSelected. Unlike the fixed-format version, every entry opens and no
 * expansion state is kept.
 */
package adapter;

import android.app.Activity;

import java.util.HashMap;

import tree.TreeModel;
import tree.TreeViewAdapter;

/**
 * Table of contents of a PDF book: selecting an entry hands its id (a page) to the listener.
 */
public class PdfTocAdapter extends TreeViewAdapter {

    public interface OnTocItemListener {
        void onTocRefresh(String url);

        void onChapterSelected(String value);
    }

    private OnTocItemListener tocListener;

    public PdfTocAdapter(Activity activity, TreeModel<Long> tree, int maxDepth, HashMap<Long, String> labels) {
        super(activity, tree, maxDepth, labels);
    }

    public void setTocListener(OnTocItemListener tocListener) {
        this.tocListener = tocListener;
    }

    /**
     * setTocListener has to be called before entries can be selected, since the id goes straight
     * to the listener.
     */
    @Override
    protected void onNodeSelected(String id) {
        tocListener.onChapterSelected(id);
    }
}
