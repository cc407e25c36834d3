/*
 * Holds the views of the webinar search screen and hands the list, the progress bar and the
 * included empty-state binding up to ListScreenBaseBinding, which exposes them. The array from
 * mapBindings is the only link between view ids and fields, so the slot numbers in the id map and
 * the casts in the private constructor must agree. Rebinding only toggles a dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.witbox.courses.R;

/**
 * Binds fragment_webinar_search: the list of live sessions found, the empty state (the included
 * no_result layout) and the progress bar. It has no variables.
 */
public class FragmentWebinarSearchBinding extends ListScreenBaseBinding {

    /**
     * Slot 2 belongs to toolbar_layout, the root of the included layout; the constructor wraps
     * that view as a NoResultBinding.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.toolbar_layout, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
    }

    private final FrameLayout mboundView0;
    private long mDirtyFlags = -1L;

    public FragmentWebinarSearchBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentWebinarSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor: the empty-state binding from slot 2, the
        // progress bar from slot 3, then the list from slot 1. The 0 means no observed fields.
        super(bindingComponent, root, 0
            , NoResultBinding.bind((View) bindings[2])
            , (ProgressBar) bindings[3]
            , (RecyclerView) bindings[1]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, which tells the caller that no variable was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
