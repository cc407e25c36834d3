/*
 * Forwards every row tap to the TreeViewAdapter, together with the current collapsible setting,
 * which starts false.
 */
package com.galridex.reader.customviews.treeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import tree.TreeViewAdapter;

/**
 * A list showing a tree through a TreeViewAdapter. When collapsible, a tap on a node with
 * children expands or collapses it; any other tap selects the node.
 */
public class TreeViewList extends ListView {

    private boolean collapsible;

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is read at tap time, so changing it takes effect without setting the adapter again.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The listener is installed on every setAdapter. Any adapter given must be a
        // TreeViewAdapter, or the cast fails when a row is tapped.
        setOnItemClickListener((parent, view, position, id) ->
                ((TreeViewAdapter) adapter).onRowClicked(position, collapsible));
    }
}
