/*
 * Concrete binding for the question review dialog. The constructor maps the layout's views into an
 * array by id, hands them to the base class, registers the binding on the root and schedules a
 * first pass. The dirty flag follows a minimal cycle: invalidateAll marks the binding pending and
 * requests a rebind, executeBindings clears the mark, and hasPendingBindings reports whether that
 * pass is still owed.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds question_view_dialog_fragment. The view model is only held; no view reads it.
 */
public class QuestionViewDialogFragmentBinding extends QuestionReviewBinding {

    /**
     * Maps each view id to its slot in the four-slot array that mapBindings fills; slot 0 is not
     * in this table.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.section_tv, 1);
        sViewsWithIds.put(R.id.close_btn, 2);
        sViewsWithIds.put(R.id.question_web_view, 3);
    }
    private long mDirtyFlags = -1L;

    public QuestionViewDialogFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private QuestionViewDialogFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.webkit.WebView) bindings[3]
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
        // Only BR.viewModel is accepted; any other id returns false, which tells the caller that
        // the variable was not applied.
        if (com.witbox.courses.BR.viewModel == variableId) {
            setViewModel((app.viewmodels.QuizSummaryViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(app.viewmodels.QuizSummaryViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag: no view reads the view model, so there is nothing to write.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
