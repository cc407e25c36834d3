/*
 * Holds three views of a membership prompt for data binding as public final fields: a button, a
 * title text and a subtitle text. A subclass supplies them once through the protected constructor,
 * which passes the binding component, root and local field count straight to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;

public abstract class MemberPromptBaseBinding extends androidx.databinding.ViewDataBinding {
    public final MaterialButton becomeMemberButton;
    public final AppCompatTextView subTitleText;
    public final AppCompatTextView titleText;
    protected MemberPromptBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton becomeMemberButton
            , AppCompatTextView subTitleText
            , AppCompatTextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.becomeMemberButton = becomeMemberButton;
        this.subTitleText = subTitleText;
        this.titleText = titleText;
    }
}
