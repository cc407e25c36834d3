/*
 * Wraps a ConstraintLayout-rooted layout holding one WebView for data binding. mapBindings fills a
 * two-slot array: slot 0 is the root, kept here, and slot 1 is the WebView, passed to
 * WebviewFragmentBaseBinding. dirtyFlags, read and written under this object's monitor, is set by
 * invalidateAll and cleared by executeBindings, which changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class WebviewFragmentBinding extends WebviewFragmentBaseBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.webView, 1);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    public WebviewFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    private WebviewFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (WebView) bindings[1]
            );
        // The root is cast to ConstraintLayout, so a layout with another root type throws
        // ClassCastException here.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Starts with a rebind pending; hasPendingBindings() reports true until executeBindings()
        // clears it.
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Accepts and ignores any variable id; the result is always true.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    /**
     * Returns false since the constructor registers no observed fields.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
