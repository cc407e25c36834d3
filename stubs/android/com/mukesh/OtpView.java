/*
 * Stands in for OtpView of the OTP view library (com.mukesh), which no registry serves: a digit
 * field that holds at most item-count digits and tells its listener when all are typed.
 */
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private int itemCount = 4;
    private int itemWidth;
    private int itemSpacing;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library's OtpView, this reads no itemCount or other attributes from attrs and
     * draws a plain text field, not one box per digit; the count stays 4 until setItemCount.
     */
    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (completionListener != null && s.length() == itemCount) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        updateWidth();
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        updateWidth();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        updateWidth();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    private void updateWidth() {
        setMinWidth(itemCount * itemWidth + (itemCount - 1) * itemSpacing);
    }
}
