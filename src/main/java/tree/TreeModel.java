/*
 * Node ids are the keys; getLevel gives a node's depth, and expand or collapse change what
 * getVisibleList returns.
 */
package tree;

import java.util.List;

/**
 * A tree of node ids whose nodes can be expanded and collapsed; the visible list is what a tree
 * list shows: each top-level node, and the children of every expanded node.
 */
public interface TreeModel<T> {

    List<T> getChildren(T id);

    int getLevel(T id);

    boolean isExpanded(T id);

    void expandChildren(T id);

    void collapseChildren(T id);

    List<T> getVisibleList();
}
