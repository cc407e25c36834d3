/*
 * Abstract data-binding base for a filter dialog, holding its label, its apply and cancel buttons,
 * a progress bar and the filter list. The constructor forwards the component, root and local field
 * count to ViewDataBinding and stores the five views, which subclasses must supply in this
 * parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public abstract class FilterDialogBinding extends ViewDataBinding {
  public final AppCompatTextView applyFiltersLabel;

  public final MaterialButton btnApply;

  public final MaterialButton btnCancel;

  public final ProgressBar progressBar;

  public final RecyclerView rvFilters;

  protected FilterDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView applyFiltersLabel, MaterialButton btnApply, MaterialButton btnCancel,
      ProgressBar progressBar, RecyclerView rvFilters) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyFiltersLabel = applyFiltersLabel;
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.progressBar = progressBar;
    this.rvFilters = rvFilters;
  }
}
