/*
 * Abstract holder for the already-enrolled dialog's views; a concrete binding passes the found
 * views to the constructor, and the public final fields then give callers direct access to them.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Base for fragment_already_enrolled: a title, an alert message, and exit and continue buttons.
 */
public abstract class ConfirmDialogBinding extends ViewDataBinding {
    public final MaterialButton btnExit;
    public final MaterialButton btnContinue;
    public final AppCompatTextView tvAlertMessage;
    public final AppCompatTextView txtTitle;

    /**
     * The two buttons are both MaterialButton and the two texts are both AppCompatTextView, so a
     * swapped argument would compile but would put the wrong view in a field.
     */
    protected ConfirmDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton btnExit
            , MaterialButton btnContinue
            , AppCompatTextView tvAlertMessage
            , AppCompatTextView txtTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnExit = btnExit;
        this.btnContinue = btnContinue;
        this.tvAlertMessage = tvAlertMessage;
        this.txtTitle = txtTitle;
    }
}
