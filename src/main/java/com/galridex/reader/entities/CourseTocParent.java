/*
 * Pairs one CourseTocItem with the items under it for the expandable list's ParentListItem
 * contract. A null child list becomes an empty ArrayList, so getChildList never returns null.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.List;

import expandable.ParentListItem;

/**
 * A top-level row of a course's table of contents with the items listed under it (none for an
 * item that is not a section label).
 */
public class CourseTocParent implements ParentListItem<CourseTocItem> {

    private final CourseTocItem item;
    private final List<CourseTocItem> childList;

    public CourseTocParent(CourseTocItem item, List<CourseTocItem> childList) {
        this.item = item;
        // A non-null list is stored as passed, not copied, so later changes by the caller show up
        // in this parent.
        this.childList = childList == null ? new ArrayList<>() : childList;
    }

    public CourseTocItem getItem() {
        return item;
    }

    @Override
    public List<CourseTocItem> getChildList() {
        return childList;
    }
}
