/*
 * Exposes the name text and unblock button of one blocked-member row. The public constructor walks
 * the view tree once through mapBindings. The private one casts the two mapped slots into fields,
 * tags the root with this binding and marks it dirty. inflate goes through DataBindingUtil, which
 * builds this binding for the layout. The row has no variables, so executeBindings only clears the
 * flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds item_blocked_user, a row of the blocked-members list: txtName and btnUnblock under a
 * LinearLayout root.
 */
public class ItemBlockedUserBinding extends ViewDataBinding {

    /**
     * Id to slot: txt_name fills slot 1 and btn_unblock slot 2. Slot 0 is the LinearLayout root,
     * hence the count of 3 below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.txt_name, 1);
        sViewsWithIds.put(R.id.btn_unblock, 2);
    }
    public final TextView txtName;
    public final Button btnUnblock;
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public ItemBlockedUserBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ItemBlockedUserBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.txtName = (TextView) bindings[1];
        this.btnUnblock = (Button) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemBlockedUserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The generic result of DataBindingUtil.inflate is inferred as this type; it throws
        // ClassCastException if the layout is bound to another class.
        return DataBindingUtil.inflate(inflater, R.layout.item_blocked_user, parent, attachToParent);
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
        // Returns true for any id, though nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
