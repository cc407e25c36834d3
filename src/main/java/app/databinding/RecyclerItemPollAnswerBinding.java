/*
 * Draws one row of a poll's result list. A caller sets the row's AnswerAttemptStat and the shared
 * PollViewModel, either directly or through setVariable; each setter records a dirty bit, notifies
 * observers and requests a rebind. When the rebind runs, executeBindings reads both values and
 * pulls the right answers from the view model's current stats and the user's chosen options. It
 * hands these, with the row's option text and percentage, to PollViews helpers that set the
 * background, text colour, percent label and bar.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galridex.reader.models.AnswerAttemptStat;
import com.galridex.reader.models.PollAnswerStats;
import com.witbox.courses.BR;
import com.witbox.courses.R;

import java.util.List;

import app.assessment.PollViews;
import app.viewmodels.PollViewModel;

/**
 * Binds recycler_item_poll_answer: one option of a poll's answer statistics (the option, its
 * share in percent and a bar), coloured against the right answers and the options chosen. Its
 * variables are the statistic (option) and the PollViewModel; all views come from layout tags.
 */
public class RecyclerItemPollAnswerBinding extends ViewDataBinding {

    public final ConstraintLayout answerContainer;
    public final TextView answerOption;
    public final TextView answerPercent;
    public final LinearProgressIndicator answerProgress;

    private AnswerAttemptStat stat;
    private PollViewModel viewModel;
    /** Bits: 0x1 statistic, 0x2 view model, 0x4 full rebind set by invalidateAll. */
    private long mDirtyFlags = -1L;

    public RecyclerItemPollAnswerBinding(DataBindingComponent bindingComponent, View root) {
        // No id table is passed: all four views are tagged in the layout, so mapBindings places
        // them in slots 0 to 3 by their tags.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private RecyclerItemPollAnswerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.answerContainer = (ConstraintLayout) bindings[0];
        this.answerOption = (TextView) bindings[1];
        this.answerPercent = (TextView) bindings[2];
        this.answerProgress = (LinearProgressIndicator) bindings[3];
        this.answerContainer.setTag(null);
        this.answerOption.setTag(null);
        this.answerPercent.setTag(null);
        this.answerProgress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static RecyclerItemPollAnswerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (RecyclerItemPollAnswerBinding) inflateInternal(inflater, R.layout.recycler_item_poll_answer, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags rather than ORing into them. Any nonzero value marks a rebind
            // as pending, and executeBindings ignores which bits are set.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for ids this layout does not declare, so a caller can tell that the
        // variable was not applied.
        if (BR.option == variableId) {
            setOption((AnswerAttemptStat) variable);
        } else if (BR.viewModel == variableId) {
            setViewModel((PollViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setOption(AnswerAttemptStat option) {
        this.stat = option;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies first and then requests the rebind, so property listeners hear of the new
        // option whether or not the rebind runs at once.
        notifyPropertyChanged(BR.option);
        super.requestRebind();
    }

    public void setViewModel(PollViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears the flags before reading the variables. A setter that runs during this pass then
        // sets a fresh bit and gets another pass instead of being lost.
        synchronized (this) {
            mDirtyFlags = 0;
        }
        AnswerAttemptStat stat = this.stat;
        PollViewModel viewModel = this.viewModel;
        // If either variable is null nothing is written, so the views keep the content of the last
        // complete pass.
        if (stat == null || viewModel == null) {
            return;
        }
        // correctAnswers is null while the stats LiveData has no value; the PollViews helpers
        // receive that null unchanged.
        PollAnswerStats stats = viewModel.getPollAnswerStats().getValue();
        List<String> correctAnswers = stats == null ? null : stats.getCorrectAnswers();
        List<String> selectedOptions = viewModel.getSelectedOptions();
        String option = stat.getOption();

        PollViews.setOptionBackground(answerContainer, correctAnswers, selectedOptions, option);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(answerOption, option);
        PollViews.setOptionTextColor(answerOption, correctAnswers, selectedOptions, option);
        // The same percentage feeds both the label and the bar: a stat of 40 passes 40 to
        // setOptionPercentText and to setProgressPercent.
        PollViews.setOptionPercentText(answerPercent, correctAnswers, selectedOptions, stat.getPercentage(), option);
        PollViews.setProgressPercent(answerProgress, stat.getPercentage());
        PollViews.setIndicatorColors(answerProgress, correctAnswers, selectedOptions, option);
    }
}
