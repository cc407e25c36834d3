/*
 * Binds a layout whose only mapped view is its RelativeLayout root. With no id table, mapBindings
 * returns a one-slot array, and slot 0 goes to RootLayoutBaseBinding. dirtyFlags, under this
 * object's monitor, tracks a pending rebind, which executeBindings clears without touching the
 * view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

public class RootLayoutBinding extends RootLayoutBaseBinding {

    /**
     * Null because no child view is looked up by id.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public RootLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }
    private RootLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            );
        // Uses the field inherited from the superclass, which the super call has already set from
        // slot 0.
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
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
