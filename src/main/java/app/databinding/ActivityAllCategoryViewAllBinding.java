/*
 * Binds the views of the activity_all_category_view_all layout to typed fields, so callers reach
 * the back button, two RecyclerViews, the scroll view and two nested layout bindings without
 * repeated lookups. inflate() delegates to inflateInParent(), which inflates the layout and hands
 * the root to bind(). bind() finds each child by id, wraps the two included layouts in their own
 * bindings, and throws if any required view is absent. An instance holds only final view
 * references, which the private constructor sets once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

public final class ActivityAllCategoryViewAllBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final AppCompatImageView backButton;

  public final RecyclerView categoryList;

  public final RecyclerView itemList;

  /**
   * Refers to the same object as rootView, because bind() passes the cast root view for both
   * arguments.
   */
  public final LinearLayoutCompat root;

  public final NestedScrollView scrollView;

  public final ShimmerBinding shimmerLayoutVertical;

  public final TitleLayoutBinding titleLayout;

  private ActivityAllCategoryViewAllBinding(LinearLayoutCompat rootView,
      AppCompatImageView backButton, RecyclerView categoryList,
      RecyclerView itemList, LinearLayoutCompat root,
      NestedScrollView scrollView, ShimmerBinding shimmerLayoutVertical,
      TitleLayoutBinding titleLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.categoryList = categoryList;
    this.itemList = itemList;
    this.root = root;
    this.scrollView = scrollView;
    this.shimmerLayoutVertical = shimmerLayoutVertical;
    this.titleLayout = titleLayout;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static ActivityAllCategoryViewAllBinding inflate(LayoutInflater inflater) {
    return inflateInParent(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since addView is called on
   * it. parent is still passed to inflate() with attach false, so its layout params apply to the
   * root before any addView.
   */
  public static ActivityAllCategoryViewAllBinding inflateInParent(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_all_category_view_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAllCategoryViewAllBinding bind(View rootView) {
    int id;
    // Each step stores its id in id before searching, so breaking out of this block leaves id
    // naming the view that was not found. For example, a missing list view leaves id = R.id.list,
    // and the exception names that resource.
    missingId: {
      id = R.id.back;
      AppCompatImageView backButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.category_list;
      RecyclerView categoryList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView itemList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // The root itself is the LinearLayoutCompat, so a root of another type throws
      // ClassCastException here.
      LinearLayoutCompat root = (LinearLayoutCompat) rootView;

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shimmer_layout_vertical;
      View shimmerLayoutVertical = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayoutVertical == null) {
        break missingId;
      }
      // The included root is wrapped in its own binding only after its null check passes.
      ShimmerBinding binding_shimmerLayoutVertical = ShimmerBinding.bind(shimmerLayoutVertical);

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      TitleLayoutBinding binding_titleLayout = TitleLayoutBinding.bind(titleLayout);

      return new ActivityAllCategoryViewAllBinding(root, backButton,
          categoryList, itemList, root, scrollView, binding_shimmerLayoutVertical,
          binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
