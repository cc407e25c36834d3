/*
 * Concrete binding for the question palette layout. One mapBindings pass over the inflated tree
 * gathers the thirteen named views into an array by the slots in sViewsWithIds, and the
 * constructor hands them to AssessmentLeftBinding. The layout has no variables, so rebinding only
 * toggles mDirtyFlags: invalidateAll sets it and schedules a pass, and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds assessment_left_fragment2, a layout without variables: every view is found by its id.
 */
public class AssessmentLeftFragment2Binding extends AssessmentLeftBinding {

    /**
     * Slots 1 to 13 follow the base constructor's parameter order, so bindings[n] lines up with
     * the nth view argument. Slot 0 holds the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.finish_button, 2);
        sViewsWithIds.put(R.id.answered_count, 3);
        sViewsWithIds.put(R.id.answered_label, 4);
        sViewsWithIds.put(R.id.unanswered_count, 5);
        sViewsWithIds.put(R.id.unanswered_label, 6);
        sViewsWithIds.put(R.id.not_visited_count, 7);
        sViewsWithIds.put(R.id.not_visited_label, 8);
        sViewsWithIds.put(R.id.marked_for_review_count, 9);
        sViewsWithIds.put(R.id.marked_for_review_label, 10);
        sViewsWithIds.put(R.id.answered_marked_for_review_count, 11);
        sViewsWithIds.put(R.id.answered_marked_for_review_label, 12);
        sViewsWithIds.put(R.id.question_grid, 13);
    }
    /**
     * Every bit is set at first; the constructor's invalidateAll replaces this with 1.
     */
    private long mDirtyFlags = -1L;

    public AssessmentLeftFragment2Binding(DataBindingComponent bindingComponent, View root) {
        // 14 slots hold the root plus the 13 ids. A count of 13 or less would leave no slot for
        // question_grid at index 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private AssessmentLeftFragment2Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            );
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root after the root's binding tag has been cleared on the
        // line above.
        setRootTag(root);
        // Schedules the first rebind, so hasPendingBindings stays true until that pass runs.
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
        // Accepts any id without storing anything, since the layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is ever registered, so a change never marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The pass has nothing to set on the views; it only marks the binding as up to date.
            mDirtyFlags = 0;
        }
    }
}
