/*
 * View binding for the all-live-sessions screen, whose root is a SwipeRefreshLayout. Both inflate
 * paths go through bind. bind looks up twelve views by id in a fixed order, binds the included
 * shimmer layout with its own binding and takes the refresh layout from the root itself. The first
 * missing id ends the lookup and is named in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.witbox.courses.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewAllLiveSessionsBinding implements ViewBinding {
  /**
   * The same object as swipeRefreshLayout: both are the root after the cast.
   */
  @NonNull
  private final SwipeRefreshLayout rootLayout;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final LinearLayoutCompat emptyState;

  @NonNull
  public final ProgressBar footerProgressBar;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout pastChipLayout;

  @NonNull
  public final AppCompatTextView pastTitle;

  /**
   * Holds the view with id root_layout, a RelativeLayout below the root, not the root itself.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Binding of the included shimmer layout; its views are reached through it.
   */
  @NonNull
  public final ShimmerBinding shimmerLayout;

  /**
   * This is the root itself, not a child looked up by id.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final AppCompatTextView txtTitle;

  @NonNull
  public final LinearLayout upcomingChipLayout;

  @NonNull
  public final AppCompatTextView upcomingTitle;

  private ViewAllLiveSessionsBinding(@NonNull SwipeRefreshLayout rootLayout,
      @NonNull AppCompatImageView back, @NonNull LinearLayoutCompat emptyState,
      @NonNull ProgressBar footerProgressBar, @NonNull RecyclerView list,
      @NonNull LinearLayout pastChipLayout, @NonNull AppCompatTextView pastTitle,
      @NonNull RelativeLayout parent, @NonNull NestedScrollView scrollView,
      @NonNull ShimmerBinding shimmerLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull AppCompatTextView txtTitle, @NonNull LinearLayout upcomingChipLayout,
      @NonNull AppCompatTextView upcomingTitle) {
    this.rootLayout = rootLayout;
    this.back = back;
    this.emptyState = emptyState;
    this.footerProgressBar = footerProgressBar;
    this.list = list;
    this.pastChipLayout = pastChipLayout;
    this.pastTitle = pastTitle;
    this.parent = parent;
    this.scrollView = scrollView;
    this.shimmerLayout = shimmerLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.txtTitle = txtTitle;
    this.upcomingChipLayout = upcomingChipLayout;
    this.upcomingTitle = upcomingTitle;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ViewAllLiveSessionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate; the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAllLiveSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_view_all_live_sessions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAllLiveSessionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayoutCompat emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.footer_progress_bar;
      ProgressBar footerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (footerProgressBar == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.past_chip_layout;
      LinearLayout pastChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (pastChipLayout == null) {
        break missingId;
      }

      id = R.id.past_title;
      AppCompatTextView pastTitle = ViewBindings.findChildViewById(rootView, id);
      if (pastTitle == null) {
        break missingId;
      }

      // The view with id root_layout goes into the field named parent.
      id = R.id.root_layout;
      RelativeLayout parent = ViewBindings.findChildViewById(rootView, id);
      if (parent == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.shimmer_layout_vertical;
      // Fetched as a plain View because the shimmer binding's bind decides its type.
      View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      // Views inside the include are checked by ShimmerBinding.bind, not by this method.
      ShimmerBinding binding_shimmerLayout = ShimmerBinding.bind(shimmerLayout);

      // No lookup and no break here. A root of any other type throws ClassCastException at this
      // line, before the remaining lookups run.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.txt_title;
      AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.upcoming_chip_layout;
      LinearLayout upcomingChipLayout = ViewBindings.findChildViewById(rootView, id);
      if (upcomingChipLayout == null) {
        break missingId;
      }

      // Example: if only upcoming_title is missing, every earlier lookup succeeds, id is
      // R.id.upcoming_title at the break, and the message ends with that resource name.
      id = R.id.upcoming_title;
      AppCompatTextView upcomingTitle = ViewBindings.findChildViewById(rootView, id);
      if (upcomingTitle == null) {
        break missingId;
      }

      // rootView is passed twice, once as rootLayout and once as swipeRefreshLayout.
      return new ViewAllLiveSessionsBinding((SwipeRefreshLayout) rootView, back, emptyState,
          footerProgressBar, list, pastChipLayout, pastTitle, parent, scrollView,
          binding_shimmerLayout, swipeRefreshLayout, txtTitle, upcomingChipLayout, upcomingTitle);
    }
    // id still holds the last id tried, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
