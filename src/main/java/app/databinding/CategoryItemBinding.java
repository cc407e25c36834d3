/*
 * Gives typed access to a category chip. inflate builds the layout, and bind looks up the
 * container and the title once by id. If either view is absent, bind fails at once with the
 * resource name of the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

/**
 * Binds category_item: chipContainer, chipTitle under a LinearLayout root.
 */
public final class CategoryItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout chipContainer;
  public final AppCompatTextView chipTitle;

  private CategoryItemBinding(LinearLayout rootView, LinearLayout chipContainer, AppCompatTextView chipTitle) {
    this.rootView = rootView;
    this.chipContainer = chipContainer;
    this.chipTitle = chipTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CategoryItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CategoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the root gets layout params from parent without being
    // added; when asked, it is added on the next line. If attachToParent is true, parent must not
    // be null or addView throws.
    View root = inflater.inflate(R.layout.category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CategoryItemBinding bind(View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out while id still holds the missing id, so the
    // error below can name it.
    missingId: {
      id = R.id.chip_container;
      // findChildViewById searches below rootView, so chip_container has to be a descendant of the
      // root, not the root itself.
      LinearLayout chipContainer = ViewBindings.findChildViewById(rootView, id);
      if (chipContainer == null) {
        break missingId;
      }

      id = R.id.chip_title;
      AppCompatTextView chipTitle = ViewBindings.findChildViewById(rootView, id);
      if (chipTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new CategoryItemBinding((LinearLayout) rootView, chipContainer, chipTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if chip_title is absent, id is R.id.chip_title and the message ends with that
    // id's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
