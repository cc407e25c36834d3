/*
 * Declares the palette's views as public final fields, which a concrete binding fills once in its
 * constructor. A static inflate builds the whole tree and returns it typed as this base. Callers
 * reach the count and label texts, the back and finish controls and the grid through these fields,
 * and the base has no binding logic of its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.witbox.courses.R;

/**
 * Base for assessment_left_fragment2: the question palette in the player's drawer, with the five
 * status counts and their labels, the grid of question numbers and the back and finish buttons.
 */
public abstract class AssessmentLeftBinding extends ViewDataBinding {
    public final ImageView backButton;
    public final TextView finishButton;
    public final TextView answeredCount;
    public final TextView answeredLabel;
    public final TextView unansweredCount;
    public final TextView unansweredLabel;
    public final TextView notVisitedCount;
    public final TextView notVisitedLabel;
    public final TextView markedForReviewCount;
    public final TextView markedForReviewLabel;
    public final TextView answeredMarkedForReviewCount;
    public final TextView answeredMarkedForReviewLabel;
    /**
     * Grid of question numbers; no adapter or layout manager is set on it in this class.
     */
    public final RecyclerView questionGrid;

    /**
     * Only a subclass calls this, passing views it found in the inflated layout. Every view after
     * backButton is a TextView, so two swapped arguments would still compile but would put the
     * wrong view in a field.
     */
    protected AssessmentLeftBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView backButton, TextView finishButton, TextView answeredCount,
            TextView answeredLabel, TextView unansweredCount, TextView unansweredLabel,
            TextView notVisitedCount, TextView notVisitedLabel, TextView markedForReviewCount,
            TextView markedForReviewLabel, TextView answeredMarkedForReviewCount,
            TextView answeredMarkedForReviewLabel, RecyclerView questionGrid) {
        // _localFieldCount is the number of observed fields that the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.finishButton = finishButton;
        this.answeredCount = answeredCount;
        this.answeredLabel = answeredLabel;
        this.unansweredCount = unansweredCount;
        this.unansweredLabel = unansweredLabel;
        this.notVisitedCount = notVisitedCount;
        this.notVisitedLabel = notVisitedLabel;
        this.markedForReviewCount = markedForReviewCount;
        this.markedForReviewLabel = markedForReviewLabel;
        this.answeredMarkedForReviewCount = answeredMarkedForReviewCount;
        this.answeredMarkedForReviewLabel = answeredMarkedForReviewLabel;
        this.questionGrid = questionGrid;
    }

    public static AssessmentLeftBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        // inflateInternal inflates assessment_left_fragment2 and creates the binding registered
        // for it with the default component. The cast works only if that binding extends this
        // class, as AssessmentLeftFragment2Binding does. When attachToRoot is true, the tree is
        // added to root.
        return (AssessmentLeftBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.assessment_left_fragment2, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
