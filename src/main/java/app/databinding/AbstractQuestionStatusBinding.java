/*
 * Gives the section status dialog typed access to the count and label views for each question
 * state, plus its title and close button. No model variable is declared, so counts reach the
 * screen by being written onto these TextViews directly. inflate is the entry point and returns
 * the binding registered for the layout, cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Base for section_info_dialog_fragment: a section's title and its counts of answered, not
 * visited, not answered, marked and answered-and-marked questions, each with its label.
 */
public abstract class AbstractQuestionStatusBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final TextView closeBtn;
    public final TextView answeredCountTv;
    public final TextView answeredLabel;
    public final TextView answMarkedCountTv;
    public final TextView answMarkedLabel;
    public final TextView markedCountTv;
    public final TextView markedLabel;
    public final TextView unansweredCountTv;
    public final TextView unansweredLabel;
    public final TextView notVisitedCountTv;
    public final TextView notVisitedLabel;
    public final TextView title;
    public final View view;
    public final View viewBar;

    /**
     * Fields are filled by position. Each count is followed by its label and all are TextViews, so
     * shifting one argument puts labels into count slots with no compile error. Subclasses must
     * keep the declared order.
     */
    protected AbstractQuestionStatusBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ConstraintLayout rootLayout
            , TextView closeBtn
            , TextView answeredCountTv
            , TextView answeredLabel
            , TextView answMarkedCountTv
            , TextView answMarkedLabel
            , TextView markedCountTv
            , TextView markedLabel
            , TextView unansweredCountTv
            , TextView unansweredLabel
            , TextView notVisitedCountTv
            , TextView notVisitedLabel
            , TextView title
            , View view
            , View viewBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.closeBtn = closeBtn;
        this.answeredCountTv = answeredCountTv;
        this.answeredLabel = answeredLabel;
        this.answMarkedCountTv = answMarkedCountTv;
        this.answMarkedLabel = answMarkedLabel;
        this.markedCountTv = markedCountTv;
        this.markedLabel = markedLabel;
        this.unansweredCountTv = unansweredCountTv;
        this.unansweredLabel = unansweredLabel;
        this.notVisitedCountTv = notVisitedCountTv;
        this.notVisitedLabel = notVisitedLabel;
        this.title = title;
        this.view = view;
        this.viewBar = viewBar;
    }

    /**
     * With attachToRoot true, the inflated view is added to root, which must then be non-null.
     * With false, root only provides layout params and the caller attaches the view. The cast
     * relies on the layout's registered binding extending this class.
     */
    public static AbstractQuestionStatusBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (AbstractQuestionStatusBinding) inflateInternal(inflater, R.layout.section_info_dialog_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
