/*
 * Exposes the edit text and its TextInputLayout as final fields. A concrete subclass supplies both
 * through the protected constructor, which first forwards the binding component, root and local
 * field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Base for item_field_input_layout: a TextInputLayout root holding one edit text.
 */
public abstract class TextFieldBaseBinding extends ViewDataBinding {
    public final TextInputEditText edt;
    public final TextInputLayout textInputLayout;

    protected TextFieldBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextInputEditText edt
            , TextInputLayout textInputLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.edt = edt;
        this.textInputLayout = textInputLayout;
    }
}
