/*
 * Finds the poll views, eleven by id into slots 2 to 12 and the submit button by its tag into slot
 * 1, and passes them to FragmentPollBinding in that constructor's order. The submit button gets
 * mCallback1 during the first full pass, and a click reaches onClick, which calls submitAnswer on
 * the current view model if one is set. setViewModel only stores the model, marks bit 0x1 and asks
 * for a pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.viewmodels.PollViewModel;
import callback.ClickListeners;
import com.witbox.courses.BR;
import com.witbox.courses.R;

/**
 * Binds fragment_poll. The submit button (slot 1, found by its tag) submits the chosen answer
 * through the view model; the other views are found by id.
 */
public class FragmentPollBinding2 extends FragmentPollBinding implements ClickListeners.ClickHandler {

    /**
     * Has no entry for the submit button; mapBindings finds that view through its binding tag and
     * puts it in slot 1, which is why the table starts at 2.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.poll_number, 2);
        sViewsWithIds.put(R.id.timer, 3);
        sViewsWithIds.put(R.id.poll_options_container, 4);
        sViewsWithIds.put(R.id.poll_container, 5);
        sViewsWithIds.put(R.id.explanation_title, 6);
        sViewsWithIds.put(R.id.options_rv, 7);
        sViewsWithIds.put(R.id.poll_explanation_container, 8);
        sViewsWithIds.put(R.id.poll_status, 9);
        sViewsWithIds.put(R.id.poll_explanation, 10);
        sViewsWithIds.put(R.id.answer_stats_container, 11);
        sViewsWithIds.put(R.id.answers_rv, 12);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback1;
    /**
     * Bits: 0x1 view model, 0x2 full rebind set by invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentPollBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }
    private FragmentPollBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, not slot order: answersRv comes
        // from slot 12 and submitBtn from slot 1.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.submitBtn.setTag(null);
        setRootTag(root);
        // Created before invalidateAll so the first pass has a listener to attach.
        mCallback1 = new ClickListeners(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so a pending 0x1 is replaced by 0x2; the 0x2 branch is the
            // only one executeBindings has.
            mDirtyFlags = 0x2L;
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
        // Lets generic callers set the model by its BR id; any other id is refused with false.
        if (BR.viewModel == variableId) {
            setViewModel((PollViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PollViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules a pass even though it changes nothing visible: a call after the first pass
        // leaves only 0x1, and 0x1 & 0x2 is 0.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a setter running meanwhile marks a
            // fresh pass instead of being wiped by this one. Example: construction leaves 0x2,
            // setViewModel makes it 0x3, and 0x3 & 0x2 is non-zero, so the listener is attached.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The listener reads the view model at click time, so it is set once, on a full rebind.
        if ((dirtyFlags & 0x2L) != 0) {
            this.submitBtn.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Reads the field into a local once, so the null check and the call use the same model
        // even if setViewModel runs in between; sourceId and view are not used.
        PollViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.submitAnswer();
        }
    }
}
