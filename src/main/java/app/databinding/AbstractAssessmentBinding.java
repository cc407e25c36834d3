/*
 * Holds typed references to every view of the assessment player screen, so activity code can reach
 * them without looking them up by id. It also keeps the QuizSummaryViewModel slot that a concrete
 * subclass fills. The subclass locates the views and hands them to the protected constructor in
 * the declared order, then implements setViewModel. Nothing in this class writes viewModel, so
 * that setter is the only route by which a model reaches the binding. Every view field is final
 * and assigned once, so each keeps pointing at the same widget for as long as the binding exists.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import app.viewmodels.QuizSummaryViewModel;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galridex.reader.customviews.UnScrollableViewPager;

/**
 * Base for activity_assessment_player2: the quiz player with its toolbar, section list, question
 * pager, answer buttons and the question palette drawer. Its one variable is the
 * QuizSummaryViewModel.
 */
public abstract class AbstractAssessmentBinding extends ViewDataBinding {
    /**
     * These fields are assigned only in the constructor and never reassigned, so a caller can
     * cache them freely. Whatever the subclass passes is stored as given, with no check, so a view
     * missing from a layout variant would appear here as null.
     */
    public final FragmentContainerView assessmentLeftFragment;
    public final ImageView drawerButton;
    public final TextView timerText;
    public final TextView checkAnswerButton;
    public final MaterialButton clearButton;
    public final TextView previousButton;
    public final TextView markReviewButton;
    public final TextView submitButton;
    public final ImageView languageButton;
    public final ConstraintLayout answerActionsLayout;
    public final ConstraintLayout statusLayout;
    public final ConstraintLayout clMain;
    public final ConstraintLayout reviewLayout;
    public final ConstraintLayout clToolbar;
    public final MaterialCardView sectionBanner;
    /**
     * The drawer that hosts the question palette; code opening or closing the palette goes through
     * this reference rather than through the root view.
     */
    public final DrawerLayout drawerLayout;
    public final FrameLayout summaryContainer;
    public final Group groupTopView;
    public final Guideline guideline;
    public final Guideline guidelineBookmark;
    public final ImageView backButton;
    public final FrameLayout disabledQuestionLayout;
    public final Barrier questionBarrier;
    public final TextView disabledQuestionText;
    public final UnScrollableViewPager viewPager;
    public final RecyclerView sectionList;
    public final View sectionBottomBar;
    public final View sectionTopBar;
    public final TextView bookmarkButton;
    public final TextView questionViewButton;
    public final TextView reportButton;
    public final TextView reportIcon;
    public final AppCompatTextView tvTimeUpMsg;
    public final TextView titleText;
    public final TextView instructionsButton;
    public final View questionViewDivider;
    public final View instructionsDivider;
    public final View viewBookMark;
    public final View viewBottom;

    /**
     * Null until a subclass's setViewModel stores a model, because no constructor argument
     * supplies one. Code reading it must handle the state before the first set.
     */
    protected QuizSummaryViewModel viewModel;

    /**
     * Arguments map onto the public fields purely by position. Many share the TextView, View or
     * ConstraintLayout type, so swapping two of them still compiles but silently wires the wrong
     * widget to a field. Subclasses must keep the declared order.
     */
    protected AbstractAssessmentBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FragmentContainerView assessmentLeftFragment
            , ImageView drawerButton
            , TextView timerText
            , TextView checkAnswerButton
            , MaterialButton clearButton
            , TextView previousButton
            , TextView markReviewButton
            , TextView submitButton
            , ImageView languageButton
            , ConstraintLayout answerActionsLayout
            , ConstraintLayout statusLayout
            , ConstraintLayout clMain
            , ConstraintLayout reviewLayout
            , ConstraintLayout clToolbar
            , MaterialCardView sectionBanner
            , DrawerLayout drawerLayout
            , FrameLayout summaryContainer
            , Group groupTopView
            , Guideline guideline
            , Guideline guidelineBookmark
            , ImageView backButton
            , FrameLayout disabledQuestionLayout
            , Barrier questionBarrier
            , TextView disabledQuestionText
            , UnScrollableViewPager viewPager
            , RecyclerView sectionList
            , View sectionBottomBar
            , View sectionTopBar
            , TextView bookmarkButton
            , TextView questionViewButton
            , TextView reportButton
            , TextView reportIcon
            , AppCompatTextView tvTimeUpMsg
            , TextView titleText
            , TextView instructionsButton
            , View questionViewDivider
            , View instructionsDivider
            , View viewBookMark
            , View viewBottom
    ) {
        // The binding component and local field count go straight to ViewDataBinding, which uses
        // the count to size its table of observed fields. This class adds no observation of its
        // own on top of that.
        super(_bindingComponent, _root, _localFieldCount);
        this.assessmentLeftFragment = assessmentLeftFragment;
        this.drawerButton = drawerButton;
        this.timerText = timerText;
        this.checkAnswerButton = checkAnswerButton;
        this.clearButton = clearButton;
        this.previousButton = previousButton;
        this.markReviewButton = markReviewButton;
        this.submitButton = submitButton;
        this.languageButton = languageButton;
        this.answerActionsLayout = answerActionsLayout;
        this.statusLayout = statusLayout;
        this.clMain = clMain;
        this.reviewLayout = reviewLayout;
        this.clToolbar = clToolbar;
        this.sectionBanner = sectionBanner;
        this.drawerLayout = drawerLayout;
        this.summaryContainer = summaryContainer;
        this.groupTopView = groupTopView;
        this.guideline = guideline;
        this.guidelineBookmark = guidelineBookmark;
        this.backButton = backButton;
        this.disabledQuestionLayout = disabledQuestionLayout;
        this.questionBarrier = questionBarrier;
        this.disabledQuestionText = disabledQuestionText;
        this.viewPager = viewPager;
        this.sectionList = sectionList;
        this.sectionBottomBar = sectionBottomBar;
        this.sectionTopBar = sectionTopBar;
        this.bookmarkButton = bookmarkButton;
        this.questionViewButton = questionViewButton;
        this.reportButton = reportButton;
        this.reportIcon = reportIcon;
        this.tvTimeUpMsg = tvTimeUpMsg;
        this.titleText = titleText;
        this.instructionsButton = instructionsButton;
        this.questionViewDivider = questionViewDivider;
        this.instructionsDivider = instructionsDivider;
        this.viewBookMark = viewBookMark;
        this.viewBottom = viewBottom;
    }

    /**
     * Abstract so callers can attach the quiz summary model through this base type without knowing
     * the concrete binding class. The implementation is the one place where viewModel is written.
     */
    public abstract void setViewModel(QuizSummaryViewModel viewModel);
}
