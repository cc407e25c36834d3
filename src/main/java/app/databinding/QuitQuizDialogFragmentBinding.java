/*
 * Concrete binding for the quit-quiz dialog, whose layout declares no variables. The constructor
 * collects the message text, close button and retry button by id, passes them to
 * MessageBottomSheetBinding, registers the binding on the root and triggers a first pass through
 * invalidateAll. That pass, and every later one, only clears the dirty flag, since nothing is
 * bound from data.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds quit_quiz_dialog_fragment, a layout without variables: every view is found by its id.
 */
public class QuitQuizDialogFragmentBinding extends MessageBottomSheetBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.message, 1);
        sViewsWithIds.put(R.id.close_btn, 2);
        sViewsWithIds.put(R.id.retry_btn, 3);
    }
    private long mDirtyFlags = -1L;

    public QuitQuizDialogFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private QuitQuizDialogFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the slot numbers in sViewsWithIds: 1 is the message, 2 the close button
        // and 3 the retry button. Changing a slot there without changing the cast here would put
        // the wrong view in a field or throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
