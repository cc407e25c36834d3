/*
 * Fills a thirteen-slot array from the library layout, covering the title, the two headers, the
 * search, redeem, archive and bookmarks buttons, the tab row and ViewPager and the containers, and
 * passes slots 1 to 11 to LibraryBinding's constructor. The root is untagged, the binding is
 * stored on it and a first pass is queued; passes only clear dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Binds fragment_library for LibraryFragment (see LibraryBinding).
 */
public class FragmentLibraryBinding extends LibraryBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.txt_title, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.default_header, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.library_header, 3);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_search, 4);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_redeem, 5);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_archive, 6);
        sViewsWithIds.put(com.witbox.courses.R.id.btn_bookmarks, 7);
        sViewsWithIds.put(com.witbox.courses.R.id.tabs_container, 8);
        sViewsWithIds.put(com.witbox.courses.R.id.tab_layout, 9);
        sViewsWithIds.put(com.witbox.courses.R.id.view_pager, 10);
        sViewsWithIds.put(com.witbox.courses.R.id.library_container, 11);
        sViewsWithIds.put(com.witbox.courses.R.id.frame_container, 12);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;

    public FragmentLibraryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 13 is one past the highest slot in sViewsWithIds, 12; slot 0 always receives root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private FragmentLibraryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[1]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , (AppCompatImageButton) bindings[4]
            , (AppCompatImageButton) bindings[5]
            , (AppCompatImageButton) bindings[6]
            , (AppCompatImageButton) bindings[7]
            , (LinearLayout) bindings[8]
            , (TabLayout) bindings[9]
            , (ViewPager) bindings[10]
            , (LinearLayout) bindings[11]
            );
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the flag to 0x1 under the lock, replacing the initial -1, and then asks the base class
     * to schedule executeBindings.
     */
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same monitor that invalidateAll and executeBindings use, so a check
            // from another thread sees a complete write.
            return dirtyFlags != 0;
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
}
