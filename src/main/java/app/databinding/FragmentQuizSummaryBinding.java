/*
 * Wraps the inflated quiz summary layout so a fragment can reach its one ComposeView, and reports
 * binding state to the data binding runtime. The public constructor maps the view tree into an
 * array. The private one takes the ComposeView from that array and registers the binding on the
 * root. Rebinding only sets and clears a dirty flag, because there is no value to push into any
 * view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ComposeView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds fragment_quiz_summary: the Compose view that draws the quiz summary before submit. The
 * layout has no variables.
 */
public class FragmentQuizSummaryBinding extends ViewDataBinding {

    /**
     * Maps a view id to its slot in the array that mapBindings fills: compose_view goes to slot 1,
     * and slot 0 is always the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.compose_view, 1);
    }
    private long mDirtyFlags = -1L;

    public final ComposeView composeView;

    public FragmentQuizSummaryBinding(DataBindingComponent bindingComponent, View root) {
        // Asks for 2 slots, the root and compose_view, which matches the highest slot number in
        // the id map plus one.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private FragmentQuizSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.composeView = (ComposeView) bindings[1];
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding on that view returns
        // this object.
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentQuizSummaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (FragmentQuizSummaryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_quiz_summary, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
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
        // Accepts any id and stores nothing, since the layout declares no variable.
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
