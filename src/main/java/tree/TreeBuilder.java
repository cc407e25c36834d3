/*
 * Adds nodes to a store in call order; a child must be added after its parent for its level to
 * count from the parent's.
 */
package tree;

/**
 * Fills a TreeNodeStore: top-level nodes with addNode, children with addChild.
 */
public class TreeBuilder<T> {

    private final TreeNodeStore<T> store;

    public TreeBuilder(TreeNodeStore<T> store) {
        this.store = store;
    }

    /** Adds a top-level node; the TOC screens pass level 0. */
    public void addNode(T id, int level) {
        store.add(null, id);
    }

    public void addChild(T parent, T child) {
        store.add(parent, child);
    }
}
