/*
 * Concrete binding for the list picker field; it passes the text input layout, auto-complete field
 * and error text up to ItemFieldListPickerBinding, which holds them as fields. Views are found
 * once by mapBindings into a four-slot array and cast by slot number, so the id map and the casts
 * must change together. The layout has no variables, so rebinding only sets and clears a dirty
 * flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds item_field_list_picker, a layout without variables: an auto-complete field in its input
 * layout and an error text under a LinearLayoutCompat root.
 */
public class ItemFieldListPickerBinding2 extends ItemFieldListPickerBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textInputLayout, 1);
        sViewsWithIds.put(R.id.auto_complete_text, 2);
        sViewsWithIds.put(R.id.txt_error, 3);
    }
    // views
    private final LinearLayoutCompat mboundView0;
    private long mDirtyFlags = -1L;

    public ItemFieldListPickerBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ItemFieldListPickerBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base takes the auto-complete field first, then the input layout, then the error
        // text. That is slot order 2, 1, 3, not the order of the id map.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatAutoCompleteTextView) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.mboundView0 = (LinearLayoutCompat) bindings[0];
        // Clears the tag the root carried for mapping, after mapBindings has used it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id without storing it.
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
