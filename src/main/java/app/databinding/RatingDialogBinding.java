/*
 * Wraps a RelativeLayout-rooted rating dialog for data binding. mapBindings fills a nine-slot
 * array with the root and eight id-tagged children, and the private constructor casts slots 1 to 8
 * and passes them to RatingDialogBaseBinding. The only mutable state is dirtyFlags, read and
 * written under this object's monitor: invalidateAll sets it and requests a rebind, and
 * executeBindings clears it without updating any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;

public class RatingDialogBinding extends RatingDialogBaseBinding {

    /**
     * Slots 1 to 8 hold the children by id; with slot 0 for the root, the array needs nine
     * entries.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.ll_rating_submitted, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.ll_rating, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.add_user_rating_bar, 3);
        sViewsWithIds.put(com.witbox.courses.R.id.add_review_edit_text, 4);
        sViewsWithIds.put(com.witbox.courses.R.id.txt_error, 5);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_cancel, 6);
        sViewsWithIds.put(com.witbox.courses.R.id.post_review_button, 7);
        sViewsWithIds.put(com.witbox.courses.R.id.progress_bar, 8);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public RatingDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private RatingDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in the superclass's parameter order: for example, the edit text comes from slot 4
        // and the submitted section from slot 1. The two LinearLayoutCompat slots, 2 and 1, must
        // not be swapped, because the casts would still succeed.
        super(bindingComponent, root, 0
            , (AppCompatEditText) bindings[4]
            , (RatingStarView) bindings[3]
            , (MaterialButton) bindings[6]
            , (LinearLayoutCompat) bindings[2]
            , (LinearLayoutCompat) bindings[1]
            , (MaterialButton) bindings[7]
            , (ProgressBar) bindings[8]
            , (AppCompatTextView) bindings[5]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    /**
     * True from construction until executeBindings runs.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    /**
     * Returns false because nothing is observed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
