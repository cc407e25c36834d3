/*
 * Wraps a LinearLayoutCompat-rooted prompt for data binding. mapBindings fills a four-slot array
 * with the root and three id-tagged children, and the private constructor passes the button and
 * the two texts to MemberPromptBaseBinding. dirtyFlags, guarded by this object's monitor, marks a
 * pending rebind: invalidateAll sets it, and executeBindings clears it without changing any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;

public class MemberPromptBinding extends MemberPromptBaseBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.txt_title, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.txt_sub_title, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_become_member, 3);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;
    private final LinearLayoutCompat rootLayout;

    public MemberPromptBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private MemberPromptBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order reverses the slots to match the superclass parameters: the button comes from
        // slot 3, the subtitle from slot 2 and the title from slot 1.
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[3]
            , (AppCompatTextView) bindings[2]
            , (AppCompatTextView) bindings[1]
            );
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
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
    /**
     * Returns true until executeBindings has run after the latest invalidateAll.
     */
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
     * Returns true for every id and stores nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
