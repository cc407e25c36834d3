/*
 * Gives typed access to the instruction dialog's views by walking the inflated tree once.
 * mapBindings puts each view in an array slot taken from sViewsWithIds, and the constructor passes
 * those views to the AssessmentInstructionDialogBinding base as fields. The layout declares no
 * variables, so rebinding only tracks mDirtyFlags: invalidateAll sets it and schedules a pass,
 * executeBindings clears it, and hasPendingBindings reports whether it is non-zero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds assessment_instruction_dialog_fragment, a layout without variables: the root
 * ConstraintLayout is clParent and every other view is found by its id.
 */
public class AssessmentInstructionDialogFragmentBinding extends AssessmentInstructionDialogBinding {

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so ids
     * start at 1 and the array needs 18 slots.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.g_left, 1);
        sViewsWithIds.put(R.id.g_right, 2);
        sViewsWithIds.put(R.id.cl_title, 3);
        sViewsWithIds.put(R.id.tv_questions, 4);
        sViewsWithIds.put(R.id.tv_duration, 5);
        sViewsWithIds.put(R.id.tv_score, 6);
        sViewsWithIds.put(R.id.tv_time, 7);
        sViewsWithIds.put(R.id.top_barrier, 8);
        sViewsWithIds.put(R.id.divider, 9);
        sViewsWithIds.put(R.id.lang_web, 10);
        sViewsWithIds.put(R.id.bottom_barrier, 11);
        sViewsWithIds.put(R.id.divider1, 12);
        sViewsWithIds.put(R.id.checkbox, 13);
        sViewsWithIds.put(R.id.separator_view, 14);
        sViewsWithIds.put(R.id.button_layout, 15);
        sViewsWithIds.put(R.id.negative_button, 16);
        sViewsWithIds.put(R.id.positive_button, 17);
    }
    /**
     * All bits are set at first; the constructor's invalidateAll narrows this to 1, and
     * executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    public AssessmentInstructionDialogFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills an 18-slot array in one walk of root; the count must be larger than
        // the highest slot in sViewsWithIds, which is 17.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }
    private AssessmentInstructionDialogFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base takes views in its own parameter order, not slot order: the bottom barrier in
        // slot 11 comes before the top barrier in slot 8. Each cast must match both that order and
        // the view's type in the layout, or a ClassCastException is thrown.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[11]
            , (androidx.constraintlayout.widget.Barrier) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.webkit.WebView) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[14]
            );
        // Clears the binding tag that mapBindings read from the root, which frees the view's tag.
        this.clParent.setTag(null);
        // Stores this binding on root so it can be found again from the view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // With no variables, one bit is enough to mean that everything is stale.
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
        // Nothing is stored because no variables exist; every id gets true.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field is registered and no change ever calls
        // for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to write to the views; clearing the flag keeps hasPendingBindings
            // false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
