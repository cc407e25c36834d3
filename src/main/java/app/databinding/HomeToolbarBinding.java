/*
 * Wraps a LinearLayoutCompat-rooted layout for data binding; the layout holds an app bar, a
 * collapsing toolbar, search and notification controls and a pager. The public constructor has
 * mapBindings fill a 16-slot array, where slot 0 is the root and slots 1 to 15 are the children
 * listed in sViewsWithIds. The private constructor casts each slot to its view type and passes it
 * to CollapsingToolbarBinding. After construction the only state is dirtyFlags, and since no
 * variables or observed fields exist, executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;

public class HomeToolbarBinding extends CollapsingToolbarBinding {

    /**
     * Each value is the index in the bindings array where mapBindings stores the view with that
     * id, so values must stay distinct and below the 16 passed to it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.card_profile_pic, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.frame_notifications, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.ib_notifications, 3);
        sViewsWithIds.put(com.witbox.courses.R.id.txt_notification_count, 4);
        sViewsWithIds.put(com.witbox.courses.R.id.ib_search, 5);
        sViewsWithIds.put(com.witbox.courses.R.id.frame_search, 6);
        sViewsWithIds.put(com.witbox.courses.R.id.actv_search, 7);
        sViewsWithIds.put(com.witbox.courses.R.id.ib_close_new, 8);
        sViewsWithIds.put(com.witbox.courses.R.id.parent_container, 9);
        sViewsWithIds.put(com.witbox.courses.R.id.app_bar, 10);
        sViewsWithIds.put(com.witbox.courses.R.id.toolbar_layout, 11);
        sViewsWithIds.put(com.witbox.courses.R.id.offer_container, 12);
        sViewsWithIds.put(com.witbox.courses.R.id.store_offers_pager, 13);
        sViewsWithIds.put(com.witbox.courses.R.id.viewPagerCountDots, 14);
        sViewsWithIds.put(com.witbox.courses.R.id.frame_container, 15);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;
    private final LinearLayoutCompat rootLayout;

    public HomeToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }
    private HomeToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, not slot order: slot 7 (actv_search)
        // comes first and slot 14 (viewPagerCountDots) last. A cast throws ClassCastException if
        // the view at that id has a different type.
        super(bindingComponent, root, 0
            , (AppCompatAutoCompleteTextView) bindings[7]
            , (AppBarLayout) bindings[10]
            , (MaterialCardView) bindings[1]
            , (FrameLayout) bindings[15]
            , (FrameLayout) bindings[2]
            , (FrameLayout) bindings[6]
            , (AppCompatImageButton) bindings[8]
            , (AppCompatImageButton) bindings[3]
            , (AppCompatImageButton) bindings[5]
            , (FrameLayout) bindings[12]
            , (CoordinatorLayout) bindings[9]
            , (ViewPager) bindings[13]
            , (CollapsingToolbarLayout) bindings[11]
            , (AppCompatTextView) bindings[4]
            , (LinearLayout) bindings[14]
            );
        this.rootLayout = (LinearLayoutCompat) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // dirtyFlags is already -1 here; invalidateAll narrows it to the single flag 0x1.
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            // Written under the lock because executeBindings() and hasPendingBindings() clear and
            // read it under the same monitor.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    /**
     * Reports true from construction until executeBindings runs, and again after each
     * invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Ignores the variable and returns true for any id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    /**
     * No fields are observed, so a change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
