/*
 * Binds the report-or-block choices dialog. The constructor gathers its three text rows with
 * mapBindings through sViewsWithIds and stores them in public final fields, and a static inflate
 * builds the layout without a parent. The layout has no variables, so rebinding only sets and
 * clears dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds dialog_report_block, the choices on a post or comment: txtReport, txtReportMember and
 * txtBlockMember under a LinearLayout root.
 */
public class DialogReportBlockBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 1 to 3 match the casts in the private constructor; slot 0 is the root.
        sViewsWithIds.put(R.id.txt_report, 1);
        sViewsWithIds.put(R.id.txt_report_member, 2);
        sViewsWithIds.put(R.id.txt_block_member, 3);
    }
    public final TextView txtReport;
    public final TextView txtReportMember;
    public final TextView txtBlockMember;
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public DialogReportBlockBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus three ids, with 3 the highest slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private DialogReportBlockBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each row must be a TextView or a subclass of it in the layout, or the cast throws.
        this.txtReport = (TextView) bindings[1];
        this.txtReportMember = (TextView) bindings[2];
        this.txtBlockMember = (TextView) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        // Makes the binding findable from the root once its binding tag is cleared.
        setRootTag(root);
        // Turns the initial -1 into 1 and schedules the first pass.
        invalidateAll();
    }

    public static DialogReportBlockBinding inflate(LayoutInflater inflater) {
        // Inflates with a null parent and no attaching, so the root gets no layout params from a
        // parent. The result type is inferred from the return type, so the binding registered for
        // dialog_report_block must be this class or the assignment throws ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_report_block, null, false);
    }

    public void invalidateAll() {
        synchronized(this) {
            // A single bit marks the whole layout stale.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The pass writes nothing to the rows; it only ends the pending state.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings runs.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Stores nothing and returns true for every id.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never triggers a rebind.
        return false;
    }
}
