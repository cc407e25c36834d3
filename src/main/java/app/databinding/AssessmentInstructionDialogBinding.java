/*
 * Declares the typed view fields of the assessment-instruction dialog layout and the static
 * inflate entry points. The fields are set once in the constructor and never reassigned. Inflating
 * goes through ViewDataBinding.inflateInternal, which builds the binding for
 * assessment_instruction_dialog_fragment and returns it cast to this abstract type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

/**
 * Abstract, so it cannot be created directly; the inflate methods are the entry points here.
 */
public abstract class AssessmentInstructionDialogBinding extends ViewDataBinding {
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final TextView negativeButton;

  @NonNull
  public final TextView positiveButton;

  @NonNull
  public final AppCompatCheckBox checkbox;

  @NonNull
  public final ConstraintLayout buttonLayout;

  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final ConstraintLayout clTitle;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider1;

  @NonNull
  public final Guideline gLeft;

  @NonNull
  public final Guideline gRight;

  @NonNull
  public final WebView langWeb;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvQuestions;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final View separatorView;

  /**
   * Protected constructor for a subclass. Each argument is stored in its matching field, and
   * _localFieldCount goes to ViewDataBinding as the number of observed local fields it tracks.
   */
  protected AssessmentInstructionDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Barrier bottomBarrier, Barrier topBarrier, TextView negativeButton,
      TextView positiveButton, AppCompatCheckBox checkbox, ConstraintLayout buttonLayout,
      ConstraintLayout clParent, ConstraintLayout clTitle, View divider, View divider1,
      Guideline gLeft, Guideline gRight, WebView langWeb, TextView tvDuration,
      TextView tvQuestions, TextView tvScore, TextView tvTime, View separatorView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomBarrier = bottomBarrier;
    this.topBarrier = topBarrier;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.checkbox = checkbox;
    this.buttonLayout = buttonLayout;
    this.clParent = clParent;
    this.clTitle = clTitle;
    this.divider = divider;
    this.divider1 = divider1;
    this.gLeft = gLeft;
    this.gRight = gRight;
    this.langWeb = langWeb;
    this.tvDuration = tvDuration;
    this.tvQuestions = tvQuestions;
    this.tvScore = tvScore;
    this.tvTime = tvTime;
    this.separatorView = separatorView;
  }

  @NonNull
  public static AssessmentInstructionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless one has been set, and
    // forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the component as a plain Object and passes it through to inflateInternal.
   */
  @NonNull
  @Deprecated
  public static AssessmentInstructionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast throws ClassCastException if the binding built for this layout is not this type.
    return (AssessmentInstructionDialogBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.assessment_instruction_dialog_fragment, root, attachToRoot, component);
  }
}
