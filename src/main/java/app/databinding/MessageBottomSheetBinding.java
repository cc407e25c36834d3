/*
 * Abstract base for the quiz quit dialog that holds its message text, close icon and confirm text.
 * inflate runs the data binding inflater for quit_quiz_dialog_fragment with the default component
 * and casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Base for quit_quiz_dialog_fragment: a message with a close button and a confirm button.
 */
public abstract class MessageBottomSheetBinding extends ViewDataBinding {
    public final TextView message;
    public final ImageView closeBtn;
    public final TextView retryBtn;

    protected MessageBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView message,
            ImageView closeBtn,
            TextView retryBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.message = message;
        this.closeBtn = closeBtn;
        this.retryBtn = retryBtn;
    }

    public static MessageBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        // The cast holds only while the binding built for this layout extends this class;
        // otherwise it throws ClassCastException.
        return (MessageBottomSheetBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.quit_quiz_dialog_fragment, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
