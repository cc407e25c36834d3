/*
 * View binding for an empty-state layout: a LinearLayout root with a heading, an image and a
 * subheading. It has no inflate method, so it is built only by calling bind on a view that already
 * exists, as when another layout includes it.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.witbox.courses.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmptyStateBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView heading;

  @NonNull
  public final AppCompatImageView noInternetLayout;

  @NonNull
  public final AppCompatTextView subHeading;

  private EmptyStateBinding2(@NonNull LinearLayout rootView, @NonNull AppCompatTextView heading,
      @NonNull AppCompatImageView noInternetLayout, @NonNull AppCompatTextView subHeading) {
    this.rootView = rootView;
    this.heading = heading;
    this.noInternetLayout = noInternetLayout;
    this.subHeading = subHeading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding2 bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.heading;
      AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.no_internet_layout;
      AppCompatImageView noInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLayout == null) {
        break missingId;
      }

      id = R.id.sub_heading;
      AppCompatTextView subHeading = ViewBindings.findChildViewById(rootView, id);
      if (subHeading == null) {
        break missingId;
      }

      return new EmptyStateBinding2((LinearLayout) rootView, heading, noInternetLayout,
          subHeading);
    }
    // id still holds the id of the lookup that failed, so its resource name identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
