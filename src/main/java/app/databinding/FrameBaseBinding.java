/*
 * Abstract base that stores the root FrameLayout a subclass passes in, so callers reach the
 * container without knowing the concrete binding class.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Base for a layout that is a single FrameLayout, which a screen fills with its fragment.
 */
public abstract class FrameBaseBinding extends ViewDataBinding {
    public final FrameLayout frameLayout;

    protected FrameBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout frameLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
    }
}
