/*
 * Holds a single RelativeLayout for data binding as a public final field. A subclass sets it
 * through the protected constructor, which forwards the other arguments to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

public abstract class RootLayoutBaseBinding extends androidx.databinding.ViewDataBinding {
    public final RelativeLayout rootLayout;
    protected RootLayoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , RelativeLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
