/*
 * View binding for a course category tile. inflate inflates the layout without attaching it,
 * attaches it only when asked, and passes the root to bind. bind looks up the card, image, title
 * and course count in that order and builds the binding only once all four are found. The
 * single-argument inflate passes no parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

/**
 * Binds torvo_bex_category_item: categoryCard, categoryImage, categoryTitle, courseCount under a LinearLayout root.
 */
public final class TorvoBexCategoryItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialCardView categoryCard;
  public final AppCompatImageView categoryImage;
  public final AppCompatTextView categoryTitle;
  public final AppCompatTextView courseCount;

  /**
   * The constructor is private, so every instance goes through bind's checks and holds views
   * exactly as bind found them.
   */
  private TorvoBexCategoryItemBinding(LinearLayout rootView, MaterialCardView categoryCard, AppCompatImageView categoryImage, AppCompatTextView categoryTitle, AppCompatTextView courseCount) {
    this.rootView = rootView;
    this.categoryCard = categoryCard;
    this.categoryImage = categoryImage;
    this.categoryTitle = categoryTitle;
    this.courseCount = courseCount;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TorvoBexCategoryItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TorvoBexCategoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the parent supply layout params for the
    // root; with attachToParent true the parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.torvo_bex_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TorvoBexCategoryItemBinding bind(View rootView) {
    int id;
    // Lookups run in order and stop at the first missing view: if category_image is absent,
    // course_count is never searched and the error names category_image.
    missingId: {
      id = R.id.category_card;
      MaterialCardView categoryCard = ViewBindings.findChildViewById(rootView, id);
      if (categoryCard == null) {
        break missingId;
      }

      id = R.id.category_image;
      AppCompatImageView categoryImage = ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.category_title;
      AppCompatTextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.course_count;
      AppCompatTextView courseCount = ViewBindings.findChildViewById(rootView, id);
      if (courseCount == null) {
        break missingId;
      }

      return new TorvoBexCategoryItemBinding((LinearLayout) rootView, categoryCard, categoryImage, categoryTitle, courseCount);
    }
    // getResourceName turns the numeric id back into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
