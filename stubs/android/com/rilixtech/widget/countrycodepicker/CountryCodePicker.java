/*
 * Stands in for CountryCodePicker of the rilixtech country code picker library, which no registry
 * serves: shows the selected country's calling code, taken from libphonenumber's region data.
 */
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Unlike the library's picker, a tap opens no country list; the country changes only through the
 * setters.
 */
public class CountryCodePicker extends AppCompatTextView {
    private int countryCode;
    private EditText carrierNumberEditText;

    public CountryCodePicker(Context context) {
        super(context);
        setDefaultCountryUsingNameCodeAndApply(Locale.getDefault().getCountry());
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultCountryUsingNameCodeAndApply(Locale.getDefault().getCountry());
    }

    /**
     * Keeps the field that holds the number dialled after the country code.
     */
    public void registerCarrierNumberEditText(EditText editText) {
        this.carrierNumberEditText = editText;
    }

    /**
     * Selects the country with this ISO name code, e.g. "IN"; an unknown code keeps the selection.
     */
    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode);
        if (code != 0) {
            countryCode = code;
            setText(getSelectedCountryCodeWithPlus());
        }
    }

    /**
     * Selects the country with this calling code, e.g. 91.
     */
    public void setCountryForPhoneCode(int code) {
        countryCode = code;
        setText(getSelectedCountryCodeWithPlus());
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + countryCode;
    }
}
