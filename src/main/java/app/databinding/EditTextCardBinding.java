/*
 * Binds a card-style text input layout. Four ids map to slots 1 to 4, and slot 0 is the root
 * LinearLayoutCompat, kept in a private field. There are no variables or observed fields, so
 * binding only sets and clears a dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.witbox.courses.R;

public class EditTextCardBinding extends AbstractEditTextCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(R.id.txt_title, 1);
        viewIds.put(R.id.card_main, 2);
        viewIds.put(R.id.edt, 3);
        viewIds.put(R.id.txt_error, 4);
    }

    /**
     * Nonzero from the start, so a rebind counts as pending until executeBindings runs.
     */
    private long dirtyFlags = -1L;

    // views
    @NonNull
    private final LinearLayoutCompat rootLayout;

    public EditTextCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the four mapped ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, viewIds));
    }

    private EditTextCardBinding(DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // The casts must follow the parent's parameter order: card, edit text, error text, then
        // title text, which is not the slot order.
        super(bindingComponent, root, 0
                , (MaterialCardView) bindings[2]
                , (TextInputEditText) bindings[3]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[1]
        );
        // The root at slot 0 must be a LinearLayoutCompat, or this cast throws ClassCastException.
        this.rootLayout = (LinearLayoutCompat) bindings[0];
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
        // Returns true for every id and ignores the value, so callers are told any variable was
        // accepted even though nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // After this, hasPendingBindings returns false until invalidateAll sets the bit again.
            dirtyFlags = 0;
        }
    }
}
