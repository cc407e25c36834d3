/*
 * Wraps a LinearLayoutCompat-rooted layout for data binding. mapBindings collects the root and
 * four id-tagged children into a five-slot array, and the private constructor casts them and
 * passes them to BillingFieldPickerBinding in that class's parameter order, not slot order. The
 * one dirtyFlags field, guarded by this object's monitor, marks a pending rebind, and
 * executeBindings clears it without updating any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

public class FieldPickerBinding extends BillingFieldPickerBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.card_main, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.textInputLayout, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.actv, 3);
        sViewsWithIds.put(com.witbox.courses.R.id.txt_error, 4);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;
    private final LinearLayoutCompat rootLayout;

    public FieldPickerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private FieldPickerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed out of order: the auto-complete view from slot 3 comes first, then the
        // card (slot 1), the input layout (slot 2) and the error text (slot 4).
        super(bindingComponent, root, 0
            , (AppCompatAutoCompleteTextView) bindings[3]
            , (MaterialCardView) bindings[1]
            , (TextInputLayout) bindings[2]
            , (AppCompatTextView) bindings[4]
            );
        this.rootLayout = (LinearLayoutCompat) bindings[0];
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
     * Accepts any variable id, keeps nothing and returns true.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    /**
     * Returns false because no observable fields are registered; the constructor passes 0 as the
     * local field count.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
