/*
 * Connects an assessment screen layout to its views. A static table gives each view id a slot in a
 * bindings array, mapBindings fills that array from the inflated root, and the private constructor
 * casts each slot and passes it to the parent in the parent's parameter order. A dirty-flag long
 * shared by invalidateAll, hasPendingBindings and executeBindings tracks whether a rebind is
 * pending. A view model can be set, but no binding expression reads it, so executeBindings updates
 * no views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import app.viewmodels.QuizSummaryViewModel;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.witbox.courses.BR;
import com.witbox.courses.R;

public class AssessmentBinding extends AbstractAssessmentBinding  {

    /**
     * There are no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its index in the bindings array; index 0 is kept for the root, which the
     * constructor reads as the DrawerLayout.
     */
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // Slots 1 to 38 must stay distinct and below the array length of 39 passed at
        // construction. Adding a view means a new slot here, a larger count and a matching cast in
        // the constructor.
        viewIds.put(R.id.cl_main, 1);
        viewIds.put(R.id.cl_toolbar, 2);
        viewIds.put(R.id.ivBack, 3);
        viewIds.put(R.id.tvTitle, 4);
        viewIds.put(R.id.assessment_revise_icon, 5);
        viewIds.put(R.id.change_language_icon, 6);
        viewIds.put(R.id.assessment_timer, 7);
        viewIds.put(R.id.groupTopView, 8);
        viewIds.put(R.id.cl_header, 9);
        viewIds.put(R.id.tvQuestionPaper, 10);
        viewIds.put(R.id.view1, 11);
        viewIds.put(R.id.tvViewInstructions, 12);
        viewIds.put(R.id.view2, 13);
        viewIds.put(R.id.tvReportError, 14);
        viewIds.put(R.id.sectionTopBar, 15);
        viewIds.put(R.id.rv_section, 16);
        viewIds.put(R.id.sectionBottomBar, 17);
        viewIds.put(R.id.cl_solution_header, 18);
        viewIds.put(R.id.guidelineBookmark, 19);
        viewIds.put(R.id.tvBookmark, 20);
        viewIds.put(R.id.viewBookMark, 21);
        viewIds.put(R.id.tvReportErrorSolution, 22);
        viewIds.put(R.id.questionBarrier, 23);
        viewIds.put(R.id.questionViewPager, 24);
        viewIds.put(R.id.cv_time_up, 25);
        viewIds.put(R.id.tv_timeUp_msg, 26);
        viewIds.put(R.id.overlay_container, 27);
        viewIds.put(R.id.question_disabled_text, 28);
        viewIds.put(R.id.cl_bottom_btn, 29);
        viewIds.put(R.id.guideline, 30);
        viewIds.put(R.id.view_bottom, 31);
        viewIds.put(R.id.btn_previous, 32);
        viewIds.put(R.id.btn_clear, 33);
        viewIds.put(R.id.btn_review_next, 34);
        viewIds.put(R.id.btn_save_next, 35);
        viewIds.put(R.id.btn_check_answer, 36);
        viewIds.put(R.id.fragment_container, 37);
        viewIds.put(R.id.assessment_left_fragment, 38);
    }

    public AssessmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 39 is the 38 mapped ids plus slot 0 for the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, viewIds));
    }

    private AssessmentBinding(DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // The local field count of 0 means nothing is observed. Each cast must match the parent
        // parameter at the same position; for example, bindings[38] is the
        // assessment_left_fragment slot, cast to FragmentContainerView. A view of another type
        // throws ClassCastException here.
        super(bindingComponent, root, 0
                , (FragmentContainerView) bindings[38]
                , (ImageView) bindings[5]
                , (TextView) bindings[7]
                , (TextView) bindings[36]
                , (MaterialButton) bindings[33]
                , (TextView) bindings[32]
                , (TextView) bindings[34]
                , (TextView) bindings[35]
                , (ImageView) bindings[6]
                , (ConstraintLayout) bindings[29]
                , (ConstraintLayout) bindings[9]
                , (ConstraintLayout) bindings[1]
                , (ConstraintLayout) bindings[18]
                , (ConstraintLayout) bindings[2]
                , (MaterialCardView) bindings[25]
                , (DrawerLayout) bindings[0]
                , (FrameLayout) bindings[37]
                , (Group) bindings[8]
                , (Guideline) bindings[30]
                , (Guideline) bindings[19]
                , (ImageView) bindings[3]
                , (FrameLayout) bindings[27]
                , (Barrier) bindings[23]
                , (TextView) bindings[28]
                , (UnScrollableViewPager) bindings[24]
                , (RecyclerView) bindings[16]
                , (View) bindings[17]
                , (View) bindings[15]
                , (TextView) bindings[20]
                , (TextView) bindings[10]
                , (TextView) bindings[14]
                , (TextView) bindings[22]
                , (AppCompatTextView) bindings[26]
                , (TextView) bindings[4]
                , (TextView) bindings[12]
                , (View) bindings[11]
                , (View) bindings[13]
                , (View) bindings[21]
                , (View) bindings[31]
        );
        // Clears the tag on the root drawer layout (slot 0), then setRootTag attaches this binding
        // to the root view.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the 0x2 bit is set, but any nonzero value is enough for hasPendingBindings to
            // report true.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock that invalidateAll and executeBindings use to write, so
            // the answer matches the latest write from any thread.
            if (dirtyFlags != 0) {
                return
                        true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false so the caller knows the
        // variable was not handled. An object that is not a QuizSummaryViewModel throws
        // ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((QuizSummaryViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable QuizSummaryViewModel ViewModel) {
        // The reference is only stored: no dirty bit is set and no rebind is requested, so setting
        // a model changes no view.
        this.viewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass; after it, hasPendingBindings returns false
            // until the next invalidateAll.
            dirtyFlags = 0;
        }
    }

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
