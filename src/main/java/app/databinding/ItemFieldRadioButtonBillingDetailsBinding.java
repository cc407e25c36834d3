/*
 * Gives the billing radio button row a data binding whose only view is its root, so the row can be
 * inflated like any data-bound layout. With a null id map and a count of one, mapBindings fills
 * only slot 0, the root. The dirty flag starts with all bits set. The constructor resets it to 1
 * through invalidateAll, so the first executeBindings clears it and hasPendingBindings then
 * returns false.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Variable-free data binding for item_field_radio_button_billing_details, a radio button field of the billing details form: no code of the app reads a view of it, so it
 * holds only its LinearLayout root.
 */
public class ItemFieldRadioButtonBillingDetailsBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final LinearLayout rootLayout;

    public ItemFieldRadioButtonBillingDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    private ItemFieldRadioButtonBillingDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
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

    /**
     * Declared after the methods, but it is initialised as soon as super() returns, before the
     * constructor body runs. invalidateAll therefore sees the field and replaces all-ones with 1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
