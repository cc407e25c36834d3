/*
 * Declares the contract a poll-option row binding meets: one text view, plus three protected
 * variable slots that concrete subclasses fill through the abstract setters and read when they
 * bind. The static inflate is the entry point; it inflates the row layout through data binding and
 * casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import adapter.OptionClickListener;
import com.galridex.reader.models.PollAnswerOption;
import com.witbox.courses.R;

/**
 * Base for recycler_item_poll_option: one poll option's text. Its variables are the option, its
 * index in the list and the listener told when the row is tapped.
 */
public abstract class PollOptionItemBinding extends ViewDataBinding {
    public final TextView optionText;

    /**
     * Nothing here assigns these three; only the implementations of the abstract setters can fill
     * them.
     */
    protected OptionClickListener listener;
    protected PollAnswerOption pollOption;
    protected Integer optionIndex;

    protected PollOptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView optionText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.optionText = optionText;
    }

    public abstract void setListener(OptionClickListener listener);

    public abstract void setOption(PollAnswerOption option);

    public abstract void setIndex(Integer index);

    public static PollOptionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (PollOptionItemBinding) inflateInternal(inflater, R.layout.recycler_item_poll_option, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
