/*
 * Wraps the inflated bottom sheet so callers reach its title, quality RadioGroup, remember
 * CheckBox and download Button as typed final fields. The public constructor has mapBindings fill
 * a five-slot array from the id table, and the private one casts each slot into its field, then
 * tags the root and schedules a first pass. With no variables and no observed fields,
 * executeBindings only clears the dirty flag, so a pass changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Binds download_quality_bottom_sheet: the item title, the quality choices, the remember box and
 * the download button. Nothing is bound to variables.
 */
public class DownloadQualityBottomSheetBinding extends ViewDataBinding {

    /** View id to slot index; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.quality_title, 1);
        sViewsWithIds.put(R.id.quality_group, 2);
        sViewsWithIds.put(R.id.remember_quality, 3);
        sViewsWithIds.put(R.id.download_button, 4);
    }

    public final TextView qualityTitle;
    public final RadioGroup qualityGroup;
    public final CheckBox rememberQuality;
    public final Button downloadButton;
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public DownloadQualityBottomSheetBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the tree under root and puts each view whose id is in sViewsWithIds at
        // that id's slot; 5 is one more than the highest slot, 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private DownloadQualityBottomSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        qualityTitle = (TextView) bindings[1];
        qualityGroup = (RadioGroup) bindings[2];
        rememberQuality = (CheckBox) bindings[3];
        downloadButton = (Button) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Replaces the -1 initial value with 0x1 and asks for a pass; until that pass runs,
        // hasPendingBindings reports true.
        invalidateAll();
    }

    public static DownloadQualityBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.download_quality_bottom_sheet, parent, attachToParent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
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
}
