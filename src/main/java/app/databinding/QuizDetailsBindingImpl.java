/*
 * Concrete binding for the quiz details layout. The constructor collects fifteen views, the root
 * plus fourteen mapped ids, and passes the fourteen to the superclass in its alphabetical
 * parameter order. It then links the root to this binding and requests a first pass. No variables
 * are bound, so executeBindings() only clears the dirty flags that hasPendingBindings() reads.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public class QuizDetailsBindingImpl extends QuizDetailsBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1–14 are assigned here; slot 0 is reserved for the root ConstraintLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_toolbar, 1);
        sViewsWithIds.put(R.id.ivBack, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.ivQuiz, 4);
        sViewsWithIds.put(R.id.tvTotalQuestions, 5);
        sViewsWithIds.put(R.id.tvTotalTime, 6);
        sViewsWithIds.put(R.id.tvTotalMarks, 7);
        sViewsWithIds.put(R.id.tvTotalAttempts, 8);
        sViewsWithIds.put(R.id.cv_time_up, 9);
        sViewsWithIds.put(R.id.tv_timeUp_msg, 10);
        sViewsWithIds.put(R.id.view, 11);
        sViewsWithIds.put(R.id.barrier, 12);
        sViewsWithIds.put(R.id.startBtn, 13);
        sViewsWithIds.put(R.id.tv_no_attempt_left, 14);
    }
    // views
    private final ConstraintLayout mboundView0;
    /**
     * -1 sets all bits, so hasPendingBindings() is true until the first executeBindings().
     */
    private long mDirtyFlags = -1L;

    public QuizDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 15 is fourteen ids plus the root; bindings[14] must exist for the no-attempt text.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }
    private QuizDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // An example of the reordering: the barrier sits in slot 12 but is the first argument, and
        // the plain view in slot 11 is the last.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.google.android.material.card.MaterialCardView) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[11]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's plain tag is cleared, then setRootTag(root) ties the root to this binding so
        // the binding can be found from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces any flags with 0x1 before requesting a rebind.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any variable id and stores nothing.
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the same lock as hasPendingBindings() keeps the check and the reset from
        // interleaving.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
