/*
 * Abstract data binding for the billing details field picker, exposing a card, an auto-complete
 * picker field, its input layout and a label. Its static inflate methods build a concrete binding
 * from the layout resource, with no parent container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public abstract class BillingFieldPickerBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.card.MaterialCardView cardView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatAutoCompleteTextView fieldPicker;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout inputLayout;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView label;

    /**
     * Parameter order differs from field declaration order, so subclasses must pass the picker
     * field first and then card, input layout and label as listed here.
     */
    protected BillingFieldPickerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatAutoCompleteTextView fieldPicker
        , com.google.android.material.card.MaterialCardView cardView
        , com.google.android.material.textfield.TextInputLayout inputLayout
        , androidx.appcompat.widget.AppCompatTextView label
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fieldPicker = fieldPicker;
        this.cardView = cardView;
        this.inputLayout = inputLayout;
        this.label = label;
    }

    /**
     * Supplies the default binding component and delegates; the root comes back unattached, so the
     * caller adds getRoot() to a container itself.
     */
    @NonNull
    public static BillingFieldPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static BillingFieldPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (BillingFieldPickerBinding)inflateInternal(inflater, R.layout.item_field_list_picker_billing_details, null, false, component);
    }


}
