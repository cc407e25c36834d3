/*
 * Abstract data-binding base for a quiz details screen, holding fourteen views. They are a toolbar
 * layout, back and quiz images, a title, four total text views, a time-up card and its message, a
 * no-attempts text, the start button, a barrier and a plain View. The protected constructor passes
 * the component, root and local field count to ViewDataBinding and stores each view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class QuizDetailsBinding extends ViewDataBinding {
  public final Barrier barrier;

  public final ConstraintLayout clToolbar;

  public final MaterialCardView cvTimeUp;

  public final ImageView ivBack;

  public final ImageView ivQuiz;

  /**
   * A plain TextView, not a Button subclass.
   */
  public final TextView startBtn;

  public final AppCompatTextView tvNoAttemptLeft;

  public final AppCompatTextView tvTimeUpMsg;

  public final TextView tvTitle;

  public final TextView tvTotalAttempts;

  public final TextView tvTotalMarks;

  public final TextView tvTotalQuestions;

  public final TextView tvTotalTime;

  public final View view;

  /**
   * Parameters run in alphabetical field order. The title and the four totals share the TextView
   * type, so a swapped argument compiles but binds the wrong view.
   */
  protected QuizDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, ConstraintLayout clToolbar, MaterialCardView cvTimeUp, ImageView ivBack,
      ImageView ivQuiz, TextView startBtn, AppCompatTextView tvNoAttemptLeft,
      AppCompatTextView tvTimeUpMsg, TextView tvTitle, TextView tvTotalAttempts,
      TextView tvTotalMarks, TextView tvTotalQuestions, TextView tvTotalTime, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.clToolbar = clToolbar;
    this.cvTimeUp = cvTimeUp;
    this.ivBack = ivBack;
    this.ivQuiz = ivQuiz;
    this.startBtn = startBtn;
    this.tvNoAttemptLeft = tvNoAttemptLeft;
    this.tvTimeUpMsg = tvTimeUpMsg;
    this.tvTitle = tvTitle;
    this.tvTotalAttempts = tvTotalAttempts;
    this.tvTotalMarks = tvTotalMarks;
    this.tvTotalQuestions = tvTotalQuestions;
    this.tvTotalTime = tvTotalTime;
    this.view = view;
  }
}
