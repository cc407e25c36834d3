/*
 * Holds the views of a phone-entry layout as public final fields on top of the data binding base
 * class. The constructor passes the binding component, root and local field count to
 * ViewDataBinding, then stores each view exactly as it was given.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public abstract class AbstractPhoneInputBinding extends ViewDataBinding {
    @NonNull
    public final CountryCodePicker countryCodePicker;
    @NonNull
    public final AppCompatEditText edtPhoneNumber;
    @NonNull
    public final AppCompatEditText edtName;
    @NonNull
    public final AppCompatEditText edtEmail;
    @NonNull
    public final LinearLayoutCompat contentLayout;
    @NonNull
    public final AppCompatAutoCompleteTextView stateActv;
    @NonNull
    public final TextInputLayout phoneInputLayout;


    /**
     * Parameters are stored by position, not by name: secondEditText becomes edtName,
     * thirdEditText becomes edtEmail and cityAutoComplete becomes stateActv. A subclass must pass
     * its views in this order, or each field will hold a different view than its name suggests.
     */
    protected AbstractPhoneInputBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CountryCodePicker countryCodePicker
            , AppCompatEditText phoneEditText
            , AppCompatEditText secondEditText
            , AppCompatEditText thirdEditText
            , LinearLayoutCompat contentLayout
            , AppCompatAutoCompleteTextView cityAutoComplete
            , TextInputLayout phoneInputLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countryCodePicker = countryCodePicker;
        this.edtPhoneNumber = phoneEditText;
        this.edtName = secondEditText;
        this.edtEmail = thirdEditText;
        this.contentLayout = contentLayout;
        this.stateActv = cityAutoComplete;
        this.phoneInputLayout = phoneInputLayout;
    }

}
