package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.witbox.courses.R;

/**
 * View binding for included_row: a divider row whose root is a plain View.
 */
public final class IncludedRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private IncludedRowBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so layout params still come from parent while the add happens
    // below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.included_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludedRowBinding bind(@NonNull View rootView) {
    // Nothing is looked up, so any view is accepted as the root.
    return new IncludedRowBinding(rootView);
  }
}
