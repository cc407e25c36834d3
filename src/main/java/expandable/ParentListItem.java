/*
 * Gives an expandable list the child rows it places under this row.
 */
package expandable;

import java.util.List;

/**
 * A row of an expandable list that holds child rows, shown under it while it is expanded.
 */
public interface ParentListItem<C> {

    List<C> getChildList();
}
