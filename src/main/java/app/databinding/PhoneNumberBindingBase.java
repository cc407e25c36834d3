/*
 * Holds the views of the phone-number field so data-bound code can reach them without lookups. A
 * concrete subclass finds the views and passes them to the protected constructor, which forwards
 * the binding component, root and local field count to ViewDataBinding and then sets each final
 * field once.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/**
 * Base for item_field_phone_number: a title, a card holding the country code picker and the number,
 * and an error text.
 */
public abstract class PhoneNumberBindingBase extends ViewDataBinding {
    public final MaterialCardView cardMain;
    public final CountryCodePicker ccp;
    public final AppCompatEditText edtPhoneNumber;
    public final AppCompatTextView txtError;
    public final AppCompatTextView txtTitlePhone;

    /**
     * Every view argument is stored as given; nothing here checks it for null.
     */
    protected PhoneNumberBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialCardView cardMain
            , CountryCodePicker ccp
            , AppCompatEditText edtPhoneNumber
            , AppCompatTextView txtError
            , AppCompatTextView txtTitlePhone
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardMain = cardMain;
        this.ccp = ccp;
        this.edtPhoneNumber = edtPhoneNumber;
        this.txtError = txtError;
        this.txtTitlePhone = txtTitlePhone;
    }
}
