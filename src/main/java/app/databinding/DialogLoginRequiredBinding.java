/*
 * Binds the login-required dialog. The constructor collects the message text and the two buttons
 * into an array through mapBindings and the slots in sViewsWithIds, then stores them in public
 * final fields. The layout has no variables, so invalidateAll, executeBindings and
 * hasPendingBindings only set, clear and read dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.button.MaterialButton;

import androidx.databinding.ViewDataBinding;

/**
 * Binds dialog_login_required: txtMessage, btnLogin, btnCancel under a LinearLayout root.
 */
public class DialogLoginRequiredBinding extends ViewDataBinding {

    /**
     * Slots 1 to 3 match the casts in the private constructor; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.txt_message, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_login, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_cancel, 3);
    }
    public final AppCompatTextView txtMessage;
    public final MaterialButton btnLogin;
    public final MaterialButton btnCancel;
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public DialogLoginRequiredBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus three ids. The count must be larger than the highest slot,
        // which is 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private DialogLoginRequiredBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast must match the view type in dialog_login_required, or a ClassCastException is
        // thrown.
        this.txtMessage = (AppCompatTextView) bindings[1];
        this.btnLogin = (MaterialButton) bindings[2];
        this.btnCancel = (MaterialButton) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        // Records this binding on the root after its binding tag was cleared on the line above.
        setRootTag(root);
        // Replaces the initial all-bits value with 1 and schedules the first pass.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough because nothing is bound from variables.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The pass writes nothing to the views; it only ends the pending state.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so each id is accepted and nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never asks for a rebind.
        return false;
    }
}
