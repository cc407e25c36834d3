/*
 * Abstract data binding that holds three views of one layout (a frame, a relative layout and a
 * title text) as final public fields; a subclass finds the views and passes them to the
 * constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class BaseContentBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout frame;
    @NonNull
    public final RelativeLayout layout;
    @NonNull
    public final AppCompatTextView title;

    /**
     * Subclasses must pass the views in this order: frame, layout, title. The three types differ,
     * so a wrong order fails to compile instead of wiring the wrong view.
     */
    protected BaseContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout frame
        , RelativeLayout layout
        , AppCompatTextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frame = frame;
        this.layout = layout;
        this.title = title;
    }

}
