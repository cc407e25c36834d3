/*
 * View binding for a LinearLayout that holds an image and an included title layout. bind finds
 * both by id, then binds the included view with its own binding class, so the title's views are
 * reached through titleLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.witbox.courses.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoInternetTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView noInternetLayout;

  @NonNull
  public final TitleLayoutBinding titleLayout;

  private NoInternetTitleBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView noInternetLayout, @NonNull TitleLayoutBinding titleLayout) {
    this.rootView = rootView;
    this.noInternetLayout = noInternetLayout;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetTitleBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.no_internet_layout;
      AppCompatImageView noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }

      id = R.id.title_layout;
      // Fetched as a plain View because the included layout is bound separately below.
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // Views inside the include are checked by TitleLayoutBinding.bind, not by this method.
      TitleLayoutBinding binding_titleLayout = TitleLayoutBinding.bind(titleLayout);

      return new NoInternetTitleBinding((LinearLayout) rootView, noInternetLayout,
          binding_titleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
