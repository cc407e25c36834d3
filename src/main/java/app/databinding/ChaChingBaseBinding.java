/*
 * Holds the three views of the cha-ching screen that ChaChingBinding finds; they are set once in
 * the constructor and exposed as final fields, while ViewDataBinding keeps the root and rebind
 * state.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ChaChingBaseBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final AppCompatTextView chaChingText;

  @NonNull
  public final AppCompatTextView discountText;

  protected ChaChingBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton continueButton, AppCompatTextView chaChingText, AppCompatTextView discountText) {
    // _localFieldCount goes to ViewDataBinding unchanged; ChaChingBinding passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.continueButton = continueButton;
    this.chaChingText = chaChingText;
    this.discountText = discountText;
  }
}
