/*
 * Abstract data-binding base for the item_field_date layout, exposing its card, date, error and
 * title views. inflate() passes the default component to inflateWithComponent(), which inflates
 * through inflateInternal; DateFieldBindingImpl supplies the concrete views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.witbox.courses.R;

public abstract class DateFieldBinding extends ViewDataBinding {
  public final MaterialCardView cardDate;

  public final AppCompatTextView dateText;

  public final AppCompatTextView errorText;

  public final AppCompatTextView titleText;

  protected DateFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardDate, AppCompatTextView dateText, AppCompatTextView errorText,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardDate = cardDate;
    this.dateText = dateText;
    this.errorText = errorText;
    this.titleText = titleText;
  }

  public static DateFieldBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DateFieldBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root to a
    // container. The cast throws ClassCastException if the layout's binding is not a
    // DateFieldBinding.
    return (DateFieldBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_field_date, null, false, component);
  }
}
