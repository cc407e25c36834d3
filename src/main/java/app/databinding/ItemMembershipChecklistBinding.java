/*
 * Exposes the check icon and benefit text of one membership checklist row. Construction runs
 * mapBindings over a three-slot array, casts slots 1 and 2 into fields, tags the root with this
 * binding and requests a first rebind. The row has no variables, so that rebind only clears the
 * dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds item_membership_checklist: ivCheck, txtBenefit under a LinearLayout root.
 */
public class ItemMembershipChecklistBinding extends ViewDataBinding {

    /**
     * iv_check maps to slot 1 and txt_benefit to slot 2. Slot 0 is the LinearLayout root, which is
     * why the array has 3 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.iv_check, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.txt_benefit, 2);
    }
    public final AppCompatImageView ivCheck;
    public final AppCompatTextView txtBenefit;
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public ItemMembershipChecklistBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ItemMembershipChecklistBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.ivCheck = (AppCompatImageView) bindings[1];
        this.txtBenefit = (AppCompatTextView) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        // Stores this binding on the root, so DataBindingUtil.getBinding on the row view returns
        // it.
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
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any id as set without storing it.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
