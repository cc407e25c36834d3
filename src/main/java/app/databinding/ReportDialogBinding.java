/*
 * Binds a report dialog layout. Five ids map to slots 1 to 5, and slot 0 is the root
 * RelativeLayout, kept in a private field. With no variables or observed fields, the binding
 * lifecycle only sets and clears a dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.witbox.courses.R;

public class ReportDialogBinding extends AbstractReportDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // These slot numbers must match the indexes read in the constructor, and all of them must
        // stay below the array length of 6.
        viewIds.put(R.id.txt_title, 1);
        viewIds.put(R.id.ib_close, 2);
        viewIds.put(R.id.txt_description, 3);
        viewIds.put(R.id.rv_report_block, 4);
        viewIds.put(R.id.btn_submit, 5);
    }

    /**
     * Nonzero from the start, so a rebind counts as pending until executeBindings runs.
     */
    private long dirtyFlags = -1L;

    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public ReportDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the five mapped ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, viewIds));
    }

    private ReportDialogBinding(DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // The casts follow the parent's parameter order (button, close button, list, description,
        // title), not the slot order.
        super(bindingComponent, root, 0
                , (MaterialButton) bindings[5]
                , (AppCompatImageButton) bindings[2]
                , (RecyclerView) bindings[4]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[1]
        );
        // The root at slot 0 must be a RelativeLayout, or this cast throws ClassCastException.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return
                        true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every id and stores nothing, so callers always see success.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // After this, hasPendingBindings returns false until the next invalidateAll.
            dirtyFlags = 0;
        }
    }
}
