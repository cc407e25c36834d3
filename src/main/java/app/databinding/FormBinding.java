/*
 * Abstract data-binding base for a form layout. It exposes twenty-three views as public final
 * fields: text inputs, cards, label rows, a checkbox, a submit button, a progress bar and the
 * enclosing scroll and layout containers. The protected constructor forwards the component, root
 * and local field count to ViewDataBinding and stores each view. Subclasses pass the inflated
 * views in parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public abstract class FormBinding extends ViewDataBinding {
  public final AppCompatAutoCompleteTextView autoCompleteView;

  /**
   * Declared as TextInputEditText despite the btn prefix, so it offers text input methods, not
   * MaterialButton ones.
   */
  public final TextInputEditText btnIdentity;

  public final MaterialButton btnSubmit;

  public final MaterialCardView cardOne;

  public final MaterialCardView cardThree;

  public final MaterialCardView cardTwo;

  public final MaterialCardView cxCardView;

  public final AppCompatCheckBox cxCheckbox;

  public final AppCompatTextView cxTextView;

  public final TextInputEditText editTextEmail;

  public final TextInputEditText editTextName;

  public final TextInputEditText editTextNumber;

  /**
   * An image button kept apart from the email field; this class sets no click handler on it.
   */
  public final AppCompatImageButton ibClearEmail;

  /**
   * llForm is a plain LinearLayout, while the three llLabel rows are LinearLayoutCompat.
   */
  public final LinearLayout llForm;

  public final LinearLayoutCompat llLabelOne;

  public final LinearLayoutCompat llLabelThree;

  public final LinearLayoutCompat llLabelTwo;

  public final TextInputEditText passwordEditText;

  public final ProgressBar pbSubmitForgotPasswordProgress;

  public final RelativeLayout rlForm;

  /**
   * A framework ScrollView, not a NestedScrollView.
   */
  public final ScrollView scrollView;

  public final AppCompatTextView tvFormSubtitle;

  public final AppCompatTextView tvFormTitle;

  /**
   * Parameters follow alphabetical field order, so cardThree comes before cardTwo and llLabelThree
   * before llLabelTwo. These pairs share a type, so a swapped argument still compiles but binds
   * the wrong view. Each field is assigned once and never changes.
   */
  protected FormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatAutoCompleteTextView autoCompleteView, TextInputEditText btnIdentity,
      MaterialButton btnSubmit, MaterialCardView cardOne, MaterialCardView cardThree,
      MaterialCardView cardTwo, MaterialCardView cxCardView, AppCompatCheckBox cxCheckbox,
      AppCompatTextView cxTextView, TextInputEditText editTextEmail, TextInputEditText editTextName,
      TextInputEditText editTextNumber, AppCompatImageButton ibClearEmail, LinearLayout llForm,
      LinearLayoutCompat llLabelOne, LinearLayoutCompat llLabelThree,
      LinearLayoutCompat llLabelTwo, TextInputEditText passwordEditText,
      ProgressBar pbSubmitForgotPasswordProgress, RelativeLayout rlForm, ScrollView scrollView,
      AppCompatTextView tvFormSubtitle, AppCompatTextView tvFormTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoCompleteView = autoCompleteView;
    this.btnIdentity = btnIdentity;
    this.btnSubmit = btnSubmit;
    this.cardOne = cardOne;
    this.cardThree = cardThree;
    this.cardTwo = cardTwo;
    this.cxCardView = cxCardView;
    this.cxCheckbox = cxCheckbox;
    this.cxTextView = cxTextView;
    this.editTextEmail = editTextEmail;
    this.editTextName = editTextName;
    this.editTextNumber = editTextNumber;
    this.ibClearEmail = ibClearEmail;
    this.llForm = llForm;
    this.llLabelOne = llLabelOne;
    this.llLabelThree = llLabelThree;
    this.llLabelTwo = llLabelTwo;
    this.passwordEditText = passwordEditText;
    this.pbSubmitForgotPasswordProgress = pbSubmitForgotPasswordProgress;
    this.rlForm = rlForm;
    this.scrollView = scrollView;
    this.tvFormSubtitle = tvFormSubtitle;
    this.tvFormTitle = tvFormTitle;
  }
}
