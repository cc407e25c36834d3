/*
 * Keeps root order, each parent's children, each node's depth and the collapsed ids; every method
 * that touches these locks on the store, and addVisible runs under getVisibleList's lock.
 * getVisibleList walks the roots depth first, listing a node before its children and skipping the
 * children of collapsed nodes.
 */
package tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A TreeModel held in memory. Nodes are added through TreeBuilder, each at the end of its
 * parent's children; new nodes start expanded.
 */
public class TreeNodeStore<T> implements TreeModel<T> {

    private final List<T> roots = new ArrayList<>();
    private final Map<T, List<T>> children = new HashMap<>();
    private final Map<T, Integer> levels = new HashMap<>();
    /**
     * Only collapsed ids are stored, so an id never collapsed, even one not in the tree, reports
     * as expanded.
     */
    private final Set<T> collapsed = new HashSet<>();

    synchronized void add(T parent, T id) {
        if (parent == null) {
            roots.add(id);
            levels.put(id, 0);
        } else {
            if (!children.containsKey(parent)) {
                children.put(parent, new ArrayList<>());
            }
            children.get(parent).add(id);
            // Depth counts from the parent: root 0, its child 1, a grandchild 2; a parent not yet
            // added counts as 0.
            levels.put(id, getLevel(parent) + 1);
        }
    }

    @Override
    public synchronized List<T> getChildren(T id) {
        List<T> list = children.get(id);
        // A copy: a leaf or unknown id gives an empty list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public synchronized int getLevel(T id) {
        Integer level = levels.get(id);
        return level == null ? 0 : level;
    }

    @Override
    public synchronized boolean isExpanded(T id) {
        return !collapsed.contains(id);
    }

    @Override
    public synchronized void expandChildren(T id) {
        collapsed.remove(id);
    }

    @Override
    public synchronized void collapseChildren(T id) {
        collapsed.add(id);
    }

    @Override
    public synchronized List<T> getVisibleList() {
        List<T> visible = new ArrayList<>();
        for (T root : roots) {
            addVisible(root, visible);
        }
        return visible;
    }

    private void addVisible(T id, List<T> visible) {
        visible.add(id);
        // Example: A with children B and C, and D under B, gives A, B, D, C; collapsing B gives A,
        // B, C.
        if (!collapsed.contains(id) && children.containsKey(id)) {
            for (T child : children.get(id)) {
                addVisible(child, visible);
            }
        }
    }
}
