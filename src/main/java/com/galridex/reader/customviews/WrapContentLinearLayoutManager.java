/*
 * Wraps the child layout pass in a catch, so an adapter that changed without a matching notify
 * does not crash the app.
 */
package com.galridex.reader.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the adapter changing under it between a notify and the next
 * layout: the inconsistency RecyclerView reports then is logged and the layout pass skipped.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the adapter's item count shrank after the last notify, the layout pass can throw
            // IndexOutOfBoundsException; it is caught here.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only logged. That layout pass is dropped, and the list redraws on
            // the next layout.
            e.printStackTrace();
        }
    }
}
