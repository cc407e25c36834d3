/*
 * Wraps the four views of one titled text-input card, so a form can read edt and show or hide
 * txtError for each field; a subclass supplies the views through the constructor.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Base for item_field_input_layout_billing_details: a title, a card holding the edit text, and an
 * error text.
 */
public abstract class AbstractEditTextCardBinding extends ViewDataBinding {
    public final MaterialCardView cardMain;
    public final TextInputEditText edt;
    public final AppCompatTextView txtError;
    public final AppCompatTextView txtTitle;

    /**
     * Arguments are stored by position into the final fields. txtError and txtTitle share a type,
     * so passing them in swapped order compiles but exchanges the two widgets.
     */
    protected AbstractEditTextCardBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialCardView cardMain
            , TextInputEditText edt
            , AppCompatTextView txtError
            , AppCompatTextView txtTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardMain = cardMain;
        this.edt = edt;
        this.txtError = txtError;
        this.txtTitle = txtTitle;
    }
}
