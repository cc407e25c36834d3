/*
 * Binds the marketing consent dialog. The constructor walks the tree once with mapBindings, places
 * the title, message, consent checkbox and continue button in the slots given by sViewsWithIds,
 * and copies them into public final fields. With no variables in the layout, the rebind cycle
 * reduces to setting dirtyFlags in invalidateAll and clearing it in executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.button.MaterialButton;

import androidx.databinding.ViewDataBinding;

/**
 * Binds dialog_marketing_consent: txtTitle, txtMessage, cbConsent, btnContinue under a LinearLayout root.
 */
public class DialogMarketingConsentBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 1 to 4 line up with the casts in the private constructor; slot 0 is the root.
        sViewsWithIds.put(com.witbox.courses.R.id.txt_title, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.txt_message, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.cb_consent, 3);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_continue, 4);
    }
    public final AppCompatTextView txtTitle;
    public final AppCompatTextView txtMessage;
    public final AppCompatCheckBox cbConsent;
    public final MaterialButton btnContinue;
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public DialogMarketingConsentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: the root plus four ids. Dropping the count to 4 would leave no slot for
        // btn_continue at index 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private DialogMarketingConsentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.txtTitle = (AppCompatTextView) bindings[1];
        this.txtMessage = (AppCompatTextView) bindings[2];
        // The view with id cb_consent must be an AppCompatCheckBox, or the cast throws
        // ClassCastException.
        this.cbConsent = (AppCompatCheckBox) bindings[3];
        this.btnContinue = (MaterialButton) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        // Makes this binding reachable from the root view once its binding tag is cleared.
        setRootTag(root);
        // Overwrites the initial -1 with 1 and queues the first rebind pass.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // A single bit stands for the whole layout because it has no variables.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is set on the views, the checkbox included; only the flag is reset.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings runs.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Stores nothing and returns true for every id.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a change never marks the binding dirty.
        return false;
    }
}
