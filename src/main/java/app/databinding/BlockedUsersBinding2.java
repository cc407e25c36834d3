/*
 * Wraps a RelativeLayout-rooted layout for data binding. The public constructor has mapBindings
 * gather the root and four id-tagged children into a five-slot array, and the private constructor
 * casts those slots and passes them up to BlockedUsersBinding. dirtyFlags is guarded by this
 * object's monitor: invalidateAll sets it, executeBindings clears it without touching any view,
 * and hasPendingBindings reads it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

public class BlockedUsersBinding2 extends BlockedUsersBinding {

    /**
     * Maps each child view id to its slot in the bindings array, with slot 0 left for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.ll_empty, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.back, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.txt_title, 3);
        sViewsWithIds.put(com.witbox.courses.R.id.rv_blocked_users, 4);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public BlockedUsersBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private BlockedUsersBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is an included layout, so it is wrapped by EmptyStateBinding2.bind, or passed as
        // null when mapBindings found no view for it.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[2]
            , (bindings[1] != null) ? EmptyStateBinding2.bind((android.view.View) bindings[1]) : null
            , (RecyclerView) bindings[4]
            , (AppCompatTextView) bindings[3]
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
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Stores nothing and returns true for any variable id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
