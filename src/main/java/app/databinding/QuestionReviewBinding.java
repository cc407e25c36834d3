/*
 * Defines the binding for the question review dialog: three views found in the layout and one
 * QuizSummaryViewModel slot. inflate inflates the layout through data binding and casts the result
 * to this type. setViewModel is left to the concrete binding, and getViewModel reads back the
 * protected field that implementation fills.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;
import app.viewmodels.QuizSummaryViewModel;

/**
 * Base for question_view_dialog_fragment: all questions of the quiz in one web view, with the
 * section line and a close button. Its one variable is the QuizSummaryViewModel.
 */
public abstract class QuestionReviewBinding extends ViewDataBinding {
    public final TextView sectionTv;
    public final ImageView closeBtn;
    public final WebView questionWebView;

    /**
     * Stays null until a subclass's setViewModel stores a model; getViewModel then returns it.
     */
    protected QuizSummaryViewModel mViewModel;

    protected QuestionReviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView sectionTv,
            ImageView closeBtn,
            WebView questionWebView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sectionTv = sectionTv;
        this.closeBtn = closeBtn;
        this.questionWebView = questionWebView;
    }

    /**
     * The cast holds because data binding pairs this layout with a subclass of this type; root and
     * attachToRoot are passed through unchanged.
     */
    public static QuestionReviewBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        return (QuestionReviewBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.question_view_dialog_fragment, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public abstract void setViewModel(QuizSummaryViewModel viewModel);

    public QuizSummaryViewModel getViewModel() {
        return mViewModel;
    }
}
