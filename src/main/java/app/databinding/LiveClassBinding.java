/*
 * Wraps a RelativeLayout-rooted live class screen for data binding. The screen has a player
 * container, a secondary WebView, a chat area with message input, and a status panel with
 * thumbnail and timer. mapBindings fills a 21-slot array from the id-to-slot table below, and the
 * private constructor casts slots 1 to 20 and hands them to ScreenLayoutBinding, keeping slot 0 as
 * its own root. dirtyFlags, guarded by this object's monitor, is the only mutable state and only
 * records whether a rebind is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class LiveClassBinding extends ScreenLayoutBinding {

    /**
     * Each id maps to a distinct slot from 1 to 20; with slot 0 for the root, this gives the array
     * size of 21 used below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.witbox.courses.R.id.player_container, 1);
        sViewsWithIds.put(com.witbox.courses.R.id.secondary_webview, 2);
        sViewsWithIds.put(com.witbox.courses.R.id.debug_text_view, 3);
        sViewsWithIds.put(com.witbox.courses.R.id.progress_container, 4);
        sViewsWithIds.put(com.witbox.courses.R.id.title_container, 5);
        sViewsWithIds.put(com.witbox.courses.R.id.live_class_title, 6);
        sViewsWithIds.put(com.witbox.courses.R.id.chat_container, 7);
        sViewsWithIds.put(com.witbox.courses.R.id.shadow_view, 8);
        sViewsWithIds.put(com.witbox.courses.R.id.chat_frame, 9);
        sViewsWithIds.put(com.witbox.courses.R.id.divider, 10);
        sViewsWithIds.put(com.witbox.courses.R.id.dummy_chat_container, 11);
        sViewsWithIds.put(com.witbox.courses.R.id.add_message_container, 12);
        sViewsWithIds.put(com.witbox.courses.R.id.chat_profile_pic, 13);
        sViewsWithIds.put(com.witbox.courses.R.id.input_message, 14);
        sViewsWithIds.put(com.witbox.courses.R.id.send_chat, 15);
        sViewsWithIds.put(com.witbox.courses.R.id.clLiveClassStatus, 16);
        sViewsWithIds.put(com.witbox.courses.R.id.thumbnail, 17);
        sViewsWithIds.put(com.witbox.courses.R.id.timer_label, 18);
        sViewsWithIds.put(com.witbox.courses.R.id.timer_text, 19);
        sViewsWithIds.put(com.witbox.courses.R.id.message_text, 20);
    }
    // non-zero while a rebind is pending
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public LiveClassBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, sViewsWithIds));
    }
    private LiveClassBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, not slot order; for example, slot 12
        // (add_message_container) comes first and slot 5 (title_container) last. Swapping two
        // slots of the same type, such as the TextViews, would compile but bind the wrong views.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[12]
            , (LinearLayout) bindings[7]
            , (FrameLayout) bindings[9]
            , (ImageView) bindings[13]
            , (ConstraintLayout) bindings[16]
            , (TextView) bindings[3]
            , (View) bindings[10]
            , (LinearLayout) bindings[11]
            , (EditText) bindings[14]
            , (TextView) bindings[6]
            , (TextView) bindings[20]
            , (FrameLayout) bindings[1]
            , (LinearLayout) bindings[4]
            , (WebView) bindings[2]
            , (ImageView) bindings[15]
            , (View) bindings[8]
            , (ImageView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (LinearLayout) bindings[5]
            );
        // The root is kept in this class rather than passed to the superclass, and its tag is
        // cleared before setRootTag.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only flag this binding sets. It is written under the same lock that
            // executeBindings() and hasPendingBindings() use.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // executeBindings() clears every pending flag.
            this.dirtyFlags = 0;
        }
    }
    /**
     * True from construction until the first executeBindings, and again after each later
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
     * Accepts any variable id and returns true without storing anything.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }
}
