/*
 * Declares the three views of a field-picker list item as public final fields for data binding.
 * Its inflate methods create a subclass instance from the item_field_list_picker layout.
 * Subclasses supply the views through the protected constructor, which forwards the binding
 * component, root and local field count to ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ItemFieldListPickerBinding extends androidx.databinding.ViewDataBinding {
    public final AppCompatAutoCompleteTextView autoCompleteText;
    public final TextInputLayout textInputLayout;
    public final AppCompatTextView txtError;
    protected ItemFieldListPickerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatAutoCompleteTextView autoCompleteText
            , TextInputLayout textInputLayout
            , AppCompatTextView txtError
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.autoCompleteText = autoCompleteText;
        this.textInputLayout = textInputLayout;
        this.txtError = txtError;
    }
    /**
     * Uses the default data binding component and inflates with no parent, so the result is not
     * attached to any view group.
     */
    public static ItemFieldListPickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemFieldListPickerBinding inflate(LayoutInflater inflater, Object component) {
        return ((ItemFieldListPickerBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.witbox.courses.R.layout.item_field_list_picker, null, false, component));
    }
}
