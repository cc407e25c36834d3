/*
 * Declares the typed view fields of the poll screen and the view-model slot that a concrete
 * subclass fills in: the subclass finds the views, passes them to the protected constructor in
 * this parameter order, and implements setViewModel. The fields are final and public, so callers
 * read the views directly, while viewModel stays protected and is exposed read-only through
 * getViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.viewmodels.PollViewModel;
import com.google.android.material.button.MaterialButton;

/**
 * Base for fragment_poll: the poll's number and timer, the options with their submit button, the
 * result explanation and the answer statistics. Its one variable is the PollViewModel.
 */
public abstract class FragmentPollBinding extends ViewDataBinding {
    public final RecyclerView answersRv;
    public final LinearLayout answerStatsContainer;
    public final TextView explanationTitle;
    public final RecyclerView optionsRv;
    public final LinearLayout pollContainer;
    public final TextView pollExplanation;
    public final LinearLayout pollExplanationContainer;
    public final TextView pollNumber;
    public final LinearLayout pollOptionsContainer;
    public final TextView pollStatus;
    public final MaterialButton submitBtn;
    public final TextView timer;

    /**
     * Holds whatever setViewModel last stored and is null until then; FragmentPollBinding2 reads
     * it at click time rather than keeping a copy.
     */
    protected PollViewModel viewModel;

    protected FragmentPollBinding(Object _bindingComponent, View _root, int _localFieldCount
            , RecyclerView answersRv
            , LinearLayout answerStatsContainer
            , TextView explanationTitle
            , RecyclerView optionsRv
            , LinearLayout pollContainer
            , TextView pollExplanation
            , LinearLayout pollExplanationContainer
            , TextView pollNumber
            , LinearLayout pollOptionsContainer
            , TextView pollStatus
            , MaterialButton submitBtn
            , TextView timer
    ) {
        // _localFieldCount goes straight to ViewDataBinding; with the 0 that FragmentPollBinding2
        // passes, no observable field of the view model is tracked.
        super(_bindingComponent, _root, _localFieldCount);
        this.answersRv = answersRv;
        this.answerStatsContainer = answerStatsContainer;
        this.explanationTitle = explanationTitle;
        this.optionsRv = optionsRv;
        this.pollContainer = pollContainer;
        this.pollExplanation = pollExplanation;
        this.pollExplanationContainer = pollExplanationContainer;
        this.pollNumber = pollNumber;
        this.pollOptionsContainer = pollOptionsContainer;
        this.pollStatus = pollStatus;
        this.submitBtn = submitBtn;
        this.timer = timer;
    }

    public abstract void setViewModel(PollViewModel viewModel);

    public PollViewModel getViewModel() {
        // Returns the stored reference as is, null if no view model was set.
        return viewModel;
    }
}
