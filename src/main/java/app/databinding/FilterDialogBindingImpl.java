/*
 * Concrete binding for the filter dialog layout. The constructor collects six views (the root plus
 * five ids) through mapBindings, passes five of them to the superclass, ties the root to this
 * binding and requests a first bind. Nothing is bound from variables, so each bind pass only
 * clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public class FilterDialogBindingImpl extends FilterDialogBinding  {

    /**
     * Slots 1–5 in order: label, list, progress bar, cancel, apply.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.apply_filters_label, 1);
        sViewsWithIds.put(R.id.rv_filters, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
        sViewsWithIds.put(R.id.btn_cancel, 4);
        sViewsWithIds.put(R.id.btn_apply, 5);
    }
    // views
    private final LinearLayoutCompat mboundView0;
    /**
     * All bits start set, so hasPendingBindings() reports pending work until executeBindings()
     * clears them.
     */
    private long mDirtyFlags = -1L;

    public FilterDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 is the array size: the five mapped ids plus the root at index 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private FilterDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The buttons go in as apply (5) then cancel (4), so the superclass gets them reversed
        // relative to slot order.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Uses 0x1 rather than -1; any nonzero value makes hasPendingBindings() true.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ignores the id and value and reports success.
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
