/*
 * View binding for an empty-result layout. bind casts the given root to LinearLayoutCompat, looks
 * up the message and title text views by id, and builds the binding. If either view is missing, it
 * throws instead. The container field and the root field refer to the same view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

public final class NoResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final AppCompatTextView txtNoResultMessage;

  @NonNull
  public final AppCompatTextView txtNoResultTitle;

  private NoResultBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat container, @NonNull AppCompatTextView txtNoResultMessage,
      @NonNull AppCompatTextView txtNoResultTitle) {
    this.rootView = rootView;
    this.container = container;
    this.txtNoResultMessage = txtNoResultMessage;
    this.txtNoResultTitle = txtNoResultTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns the same root view that bind received.
    return rootView;
  }

  @NonNull
  public static NoResultBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break, id names the first view that
    // was not found.
    missingId: {
      // The root itself is used as the container; the cast throws ClassCastException before any
      // lookup if the root is not a LinearLayoutCompat.
      LinearLayoutCompat container = (LinearLayoutCompat) rootView;

      id = R.id.txt_no_result_message;
      AppCompatTextView txtNoResultMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtNoResultMessage == null) {
        break missingId;
      }

      id = R.id.txt_no_result_title;
      AppCompatTextView txtNoResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtNoResultTitle == null) {
        break missingId;
      }

      return new NoResultBinding((LinearLayoutCompat) rootView, container, txtNoResultMessage,
          txtNoResultTitle);
    }
    // Turns the numeric id into its resource name for the message, so the error names the missing
    // view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
