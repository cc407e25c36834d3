/*
 * Binding for one quiz section row, with no data variables. inflate goes through data binding's
 * inflateInternal, which builds this class from the inflated root. The constructor pulls the name,
 * count and info views out of the mapped array by slot, clears the tag on slot 0 and attaches the
 * binding to the root. invalidateAll sets a pending bit and requests a rebind; executeBindings
 * clears that bit and writes nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds quiz_section, one entry of the player's section list: its name, its answered count and
 * an info button. The layout has no variables; every view is found by its id.
 */
public class QuizSectionBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.section_name, 1);
        sViewsWithIds.put(R.id.section_count, 2);
        sViewsWithIds.put(R.id.info_button, 3);
    }
    private long mDirtyFlags = -1L;

    public final TextView sectionName;
    public final TextView sectionCount;
    public final ImageView infoButton;

    public QuizSectionBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private QuizSectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.sectionName = (TextView) bindings[1];
        this.sectionCount = (TextView) bindings[2];
        this.infoButton = (ImageView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static QuizSectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (QuizSectionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.quiz_section, root,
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
