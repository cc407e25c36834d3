/*
 * Binds a question status panel layout. Fourteen ids map to slots 1 to 14, and slot 0 is the root
 * ConstraintLayout. The constructor casts each slot and passes it to the parent in the parent's
 * parameter order. There are no variables, observed fields or binding expressions, so the binding
 * lifecycle only sets and clears a dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public class QuestionStatusBinding extends AbstractQuestionStatusBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // Slot numbers must match the indexes the constructor reads; for example, closeBtn in slot
        // 14 is passed right after the root.
        viewIds.put(R.id.view_bar, 1);
        viewIds.put(R.id.tv_section, 2);
        viewIds.put(R.id.tv_answered_count, 3);
        viewIds.put(R.id.tv_answered_label, 4);
        viewIds.put(R.id.tv_not_visited_count, 5);
        viewIds.put(R.id.tv_not_visited_label, 6);
        viewIds.put(R.id.tv_not_answered_count, 7);
        viewIds.put(R.id.tv_not_answered_label, 8);
        viewIds.put(R.id.tv_marked_review_count, 9);
        viewIds.put(R.id.tv_marked_review_label, 10);
        viewIds.put(R.id.tv_answered_mark_review_count, 11);
        viewIds.put(R.id.tv_answered_mark_review_label, 12);
        viewIds.put(R.id.view, 13);
        viewIds.put(R.id.closeBtn, 14);
    }

    /**
     * All bits are set, so a rebind is pending until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    public QuestionStatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the fourteen mapped ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, viewIds));
    }

    private QuestionStatusBinding(DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // A local field count of 0 means no observables. Every cast must match the parent
        // parameter at the same position, or construction throws ClassCastException.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[14]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[2]
                , (View) bindings[13]
                , (View) bindings[1]
        );
        // rootLayout is bindings[0] as stored by the parent; its tag is cleared before setRootTag
        // attaches this binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings return true; requestRebind then schedules
            // executeBindings to clear it.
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
        // Returns true for every id and ignores the value, so no variable is stored even though
        // the call reports success.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so a change never marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole pass; no view is written.
            dirtyFlags = 0;
        }
    }
}
