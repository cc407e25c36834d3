/*
 * Holds a rating dialog's views for data binding: a RatingStarView, a review text field, cancel
 * and post buttons, a progress bar, an error text and two LinearLayoutCompat sections. A subclass
 * passes all eight through the protected constructor. The constructor forwards the binding
 * component, root and local field count to ViewDataBinding and stores each view in a public final
 * field that never changes afterwards.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;

public abstract class RatingDialogBaseBinding extends androidx.databinding.ViewDataBinding {
    public final AppCompatEditText addReviewEditText;
    public final RatingStarView addUserRatingBar;
    public final MaterialButton btnCancel;
    public final LinearLayoutCompat llRating;
    public final LinearLayoutCompat llRatingSubmitted;
    public final MaterialButton postReviewButton;
    public final ProgressBar progressBar;
    public final AppCompatTextView txtError;
    /**
     * Parameters are in alphabetical field order, so a subclass must map its slots to this order
     * rather than to layout order.
     */
    protected RatingDialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatEditText addReviewEditText
            , RatingStarView addUserRatingBar
            , MaterialButton btnCancel
            , LinearLayoutCompat llRating
            , LinearLayoutCompat llRatingSubmitted
            , MaterialButton postReviewButton
            , ProgressBar progressBar
            , AppCompatTextView txtError
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addReviewEditText = addReviewEditText;
        this.addUserRatingBar = addUserRatingBar;
        this.btnCancel = btnCancel;
        this.llRating = llRating;
        this.llRatingSubmitted = llRatingSubmitted;
        this.postReviewButton = postReviewButton;
        this.progressBar = progressBar;
        this.txtError = txtError;
    }
}
