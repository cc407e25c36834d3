/*
 * Finds the live class screen's views in a single tree walk and runs the usual data binding
 * dirty-flag cycle. With no variables, that cycle only sets and clears a flag and never touches a
 * view. Callers use the public view fields directly to show the meeting, the status message and
 * the notes button.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds activity_dyte_live_class: the meeting's container (the root, which also hosts the moving
 * watermark), the live status message shown before or after the class, and the notes button. It
 * has no variables.
 */
public class ActivityDyteLiveClassBinding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is reserved for
     * the root, so the ids take slots 1 to 3 and the array size passed is 4.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.meeting_container, 1);
        sViewsWithIds.put(R.id.live_status_message, 2);
        sViewsWithIds.put(R.id.download_notes, 3);
    }

    public final ConstraintLayout clMeeting;
    public final FrameLayout meetingContainer;
    public final TextView liveStatusMessage;
    public final Button downloadNotes;

    /**
     * Starts with all bits set so that hasPendingBindings is true before the first pass.
     */
    private long mDirtyFlags = -1L;

    public ActivityDyteLiveClassBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the tree once and fills a four-slot array: the tagged root at index 0
        // and each id from sViewsWithIds at its mapped index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityDyteLiveClassBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // These indices must match the slot numbers in sViewsWithIds. For example,
        // live_status_message was put at 2, so bindings[2] is cast to TextView; a mismatch would
        // throw ClassCastException here.
        this.clMeeting = (ConstraintLayout) bindings[0];
        this.meetingContainer = (FrameLayout) bindings[1];
        this.liveStatusMessage = (TextView) bindings[2];
        this.downloadNotes = (Button) bindings[3];
        // Clearing the root's plain tag removes the marker that mapBindings used to find the root,
        // before setRootTag stores the binding itself.
        this.clMeeting.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so one executeBindings pass is scheduled
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Trace: constructed with -1, set to 1 here, so hasPendingBindings returns true; after
            // executeBindings runs, the value is 0 and it returns false.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Holds the same lock as invalidateAll and hasPendingBindings, so a check never sees a
        // half-written long. Clearing the flags is the whole pass, since no view depends on a
        // variable.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
