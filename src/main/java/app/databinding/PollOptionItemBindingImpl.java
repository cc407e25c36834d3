/*
 * Binds one poll answer option row. The option text and the selected style come from a
 * PollAnswerOption, and a tap on the row calls the listener with the option and its index. Setters
 * store a value, set a dirty bit and request a rebind. executeBindings() takes and clears the bits
 * under a lock, updates the text view and, on a full rebind, attaches the click callback. The
 * listener and index never touch views; onClick reads them at tap time.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.assessment.PollViews;
import callback.ClickListeners;

public class PollOptionItemBindingImpl extends PollOptionItemBinding implements ClickListeners.ClickHandler {

    private static final SparseIntArray sViewsWithIds;
    static {
        // With no id map, only tagged views are collected: the root goes in slot 0 and the option
        // text in slot 1.
        sViewsWithIds = null;
    }
    // views
    private final ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Bits: 0x1 listener, 0x2 option, 0x4 index, 0x8 full rebind set by invalidateAll. -1 sets all
     * of them.
     */
    private long mDirtyFlags = -1L;

    public PollOptionItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    private PollOptionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags on both bound views are cleared once mapping is done.
        this.optionText.setTag(null);
        setRootTag(root);
        // Built once with this class as handler and number 1; executeBindings() attaches it to the
        // root row.
        mCallback1 = new ClickListeners(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns 0x8 and drops any pending variable bits. The 0xa checks in executeBindings()
            // still cover the option, because 0xa includes 0x8.
            mDirtyFlags = 0x8L;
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
        boolean variableSet = true;
        // An unknown id leaves the value unused and returns false; a value of the wrong type
        // throws ClassCastException in the cast.
        if (com.witbox.courses.BR.listener == variableId) {
            setListener((adapter.OptionClickListener) variable);
        } else if (com.witbox.courses.BR.option == variableId) {
            setOption((com.galridex.reader.models.PollAnswerOption) variable);
        } else if (com.witbox.courses.BR.index == variableId) {
            setIndex((java.lang.Integer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void setListener(adapter.OptionClickListener listener) {
        // Each setter stores the value, ORs in its own bit, and passes notifyPropertyChanged() its
        // number: 1 listener, 2 option, 3 index.
        this.listener = listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setOption(com.galridex.reader.models.PollAnswerOption option) {
        this.pollOption = option;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setIndex(java.lang.Integer index) {
        this.optionIndex = index;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing inside the lock means a setter that runs during binding sets a
            // fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galridex.reader.models.PollAnswerOption pollOption = this.pollOption;
        boolean pollOptionSelected = false;
        java.lang.Boolean pollOptionGetSelected = null;
        java.lang.String pollOptionOption = null;

        // 0xa is 0x2 | 0x8, so this block runs when the option changed or on a full rebind.
        // Example: after setIndex() alone the flags are 0x4, 0x4 & 0xa is 0, and no view changes.
        if ((dirtyFlags & 0xaL) != 0) {



                if (pollOption != null) {
                    // read pollOption.selected
                    pollOptionGetSelected = pollOption.getSelected();
                    // read pollOption.option
                    pollOptionOption = pollOption.getOption();
                }

            // A null option and a null selected value both unbox to false, so the row is styled
            // unselected and its text is set to null.
            pollOptionSelected = ViewDataBinding.safeUnbox(pollOptionGetSelected);
        }
        // Only a full rebind sets 0x8, so the click listener is attached after construction or
        // invalidateAll(), not after each setter.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            PollViews.setOptionStyle(this.optionText, pollOptionSelected);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.optionText, pollOptionOption);
        }
    }
    /**
     * Fields are read at tap time, so the latest listener, option and index are used. The callback
     * number is ignored, and a null listener makes the tap do nothing. The option and index are
     * passed on even when null.
     */
    @Override
    public final void onClick(int _internalCallbackNum, android.view.View callbackArg_0) {
        // listener
        adapter.OptionClickListener listener = this.listener;
        // pollOption
        com.galridex.reader.models.PollAnswerOption pollOption = this.pollOption;
        // optionIndex
        java.lang.Integer optionIndex = this.optionIndex;



        if (listener != null) {

            // callback
            listener.onOptionClick(pollOption, optionIndex);
        }
    }
}
