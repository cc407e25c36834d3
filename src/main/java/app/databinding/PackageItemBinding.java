/*
 * Wraps one package card: bind looks up each of the fourteen child views by id and passes them,
 * with the LinearLayout root, to the private constructor. The lookups run in a fixed order inside
 * a labeled block. The first one that returns null leaves the block and ends in a
 * NullPointerException naming the missing id. inflate builds the row from package_item and then
 * calls bind, so every route to a binding goes through these checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

/**
 * Binds package_item: packageCard, titleText, priceText, mrpText, discountText, newLayoutView, userCountText, ratingText, coursesCountText, moreCoursesText, firstCourseCover, firstCourseTitle, secondCourseCover, secondCourseTitle under a LinearLayout root.
 */
public final class PackageItemBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, while the child views are public for callers to fill.
   */
  private final LinearLayout rootView;

  public final MaterialCardView packageCard;
  public final AppCompatTextView titleText;
  public final AppCompatTextView priceText;
  public final AppCompatTextView mrpText;
  public final AppCompatTextView discountText;
  /**
   * Typed as plain View, so a view of any class with the new_layout_view id passes its lookup.
   */
  public final View newLayoutView;
  public final AppCompatTextView userCountText;
  public final AppCompatTextView ratingText;
  public final AppCompatTextView coursesCountText;
  public final AppCompatTextView moreCoursesText;
  public final AppCompatImageView firstCourseCover;
  public final AppCompatTextView firstCourseTitle;
  public final AppCompatImageView secondCourseCover;
  public final AppCompatTextView secondCourseTitle;

  private PackageItemBinding(LinearLayout rootView, MaterialCardView packageCard, AppCompatTextView titleText, AppCompatTextView priceText, AppCompatTextView mrpText, AppCompatTextView discountText, View newLayoutView, AppCompatTextView userCountText, AppCompatTextView ratingText, AppCompatTextView coursesCountText, AppCompatTextView moreCoursesText, AppCompatImageView firstCourseCover, AppCompatTextView firstCourseTitle, AppCompatImageView secondCourseCover, AppCompatTextView secondCourseTitle) {
    this.rootView = rootView;
    this.packageCard = packageCard;
    this.titleText = titleText;
    this.priceText = priceText;
    this.mrpText = mrpText;
    this.discountText = discountText;
    this.newLayoutView = newLayoutView;
    this.userCountText = userCountText;
    this.ratingText = ratingText;
    this.coursesCountText = coursesCountText;
    this.moreCoursesText = moreCoursesText;
    this.firstCourseCover = firstCourseCover;
    this.firstCourseTitle = firstCourseTitle;
    this.secondCourseCover = secondCourseCover;
    this.secondCourseTitle = secondCourseTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached row: there is no parent and no attach, so the root gets no layout
   * params from a parent.
   */
  public static PackageItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PackageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches afterwards, so the binding returned is the same either
    // way. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.package_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PackageItemBinding bind(View rootView) {
    // Holds the id of the lookup in progress. It is set before each search, so after a break it
    // names the view that was missing.
    int id;
    // Any break missingId jumps past the return to the error code below. Only a run in which all
    // fourteen lookups succeed reaches the constructor.
    missingId: {
      id = R.id.package_card;
      // findChildViewById returns the view cast to the declared type. A view of another class
      // under this id therefore fails with a cast error rather than the missing-view message.
      MaterialCardView packageCard = ViewBindings.findChildViewById(rootView, id);
      if (packageCard == null) {
        break missingId;
      }

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.price_text;
      AppCompatTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.mrp_text;
      AppCompatTextView mrpText = ViewBindings.findChildViewById(rootView, id);
      if (mrpText == null) {
        break missingId;
      }

      id = R.id.discount_text;
      AppCompatTextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = R.id.new_layout_view;
      View newLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (newLayoutView == null) {
        break missingId;
      }

      id = R.id.user_count_text;
      AppCompatTextView userCountText = ViewBindings.findChildViewById(rootView, id);
      if (userCountText == null) {
        break missingId;
      }

      id = R.id.rating_text;
      AppCompatTextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.courses_count_text;
      AppCompatTextView coursesCountText = ViewBindings.findChildViewById(rootView, id);
      if (coursesCountText == null) {
        break missingId;
      }

      id = R.id.more_courses_text;
      AppCompatTextView moreCoursesText = ViewBindings.findChildViewById(rootView, id);
      if (moreCoursesText == null) {
        break missingId;
      }

      id = R.id.first_course_cover;
      AppCompatImageView firstCourseCover = ViewBindings.findChildViewById(rootView, id);
      if (firstCourseCover == null) {
        break missingId;
      }

      id = R.id.first_course_title;
      AppCompatTextView firstCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstCourseTitle == null) {
        break missingId;
      }

      id = R.id.second_course_cover;
      AppCompatImageView secondCourseCover = ViewBindings.findChildViewById(rootView, id);
      if (secondCourseCover == null) {
        break missingId;
      }

      id = R.id.second_course_title;
      AppCompatTextView secondCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondCourseTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root class fails this cast even when all the
      // child views exist.
      return new PackageItemBinding((LinearLayout) rootView, packageCard, titleText, priceText, mrpText, discountText, newLayoutView, userCountText, ratingText, coursesCountText, moreCoursesText, firstCourseCover, firstCourseTitle, secondCourseCover, secondCourseTitle);
    }
    // Example: if rating_text is absent, id still holds R.id.rating_text at the break.
    // getResourceName returns it in package:id/rating_text form, and the exception message is
    // Missing required view with ID: followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
