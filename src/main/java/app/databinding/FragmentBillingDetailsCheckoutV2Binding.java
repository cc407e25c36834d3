/*
 * Maps seven views of the checkout billing layout, from the country code picker and phone field to
 * the state autocomplete and phone input layout, into an eight-slot array and hands them to
 * AbstractPhoneInputBinding's constructor as typed views. Only the root LinearLayout is kept here,
 * privately. Dirty-flag handling matches the other variable-free bindings: construction queues a
 * pass and the pass only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Variable-free data binding for fragment_billing_details_checkout_v2, the checkout's billing
 * form: name, email, country code and phone, and the state section.
 */
public class FragmentBillingDetailsCheckoutV2Binding extends AbstractPhoneInputBinding {

    /**
     * Slot 0 is the root and slots 1 to 7 the mapped views, hence 8 slots in mapBindings.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.country_code_picker, 1);
        viewsWithIds.put(R.id.edt_phone_number, 2);
        viewsWithIds.put(R.id.edt_name, 3);
        viewsWithIds.put(R.id.edt_email, 4);
        viewsWithIds.put(R.id.content_layout, 5);
        viewsWithIds.put(R.id.state_actv, 6);
        viewsWithIds.put(R.id.phone_input_layout, 7);
    }
    @NonNull
    private final LinearLayout rootLayout;

    public FragmentBillingDetailsCheckoutV2Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Each id found under root lands at its table slot; an id the layout lacks leaves its slot
        // null, and that null passes through the cast in the private constructor unchanged.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, viewsWithIds));
    }

    private FragmentBillingDetailsCheckoutV2Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go in slot order 1 to 7; the casts are checked at run time, so a layout view
        // of another type throws ClassCastException before the binding exists.
        super(bindingComponent, root, 0
                , (com.rilixtech.widget.countrycodepicker.CountryCodePicker) bindings[1]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
                , (androidx.appcompat.widget.AppCompatAutoCompleteTextView) bindings[6]
                , (com.google.android.material.textfield.TextInputLayout) bindings[7]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // A pass sets no view, so clearing the flag is its whole effect; hasPendingBindings
            // then returns false until invalidateAll runs again.
            this.mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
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

    private long mDirtyFlags = 0xffffffffffffffffL;
}
