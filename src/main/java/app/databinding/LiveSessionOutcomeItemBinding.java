/*
 * Binds one live-session outcome card. inflate creates live_session_outcomes_item and hands the
 * root to bind. bind looks up the description, icon and title by id and either returns a binding
 * holding all three plus the card root, or throws NullPointerException naming the first id not
 * found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galridex.reader.customviews.IcoMoonFont;
import com.witbox.courses.R;

public final class LiveSessionOutcomeItemBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final AppCompatTextView outcomeDescription;

  public final IcoMoonFont outcomeIcon;

  public final AppCompatTextView outcomeTitle;

  private LiveSessionOutcomeItemBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView outcomeDescription, @NonNull IcoMoonFont outcomeIcon,
      @NonNull AppCompatTextView outcomeTitle) {
    this.rootView = rootView;
    this.outcomeDescription = outcomeDescription;
    this.outcomeIcon = outcomeIcon;
    this.outcomeTitle = outcomeTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSessionOutcomeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here, and the root is added below only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.live_session_outcomes_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSessionOutcomeItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Three lookups run in order description, icon, title; for example, with only the title
    // missing, the first two succeed and the message names outcome_title.
    missingId: {
      id = R.id.outcome_description;
      AppCompatTextView outcomeDescription = ViewBindings.findChildViewById(rootView, id);
      if (outcomeDescription == null) {
        break missingId;
      }

      id = R.id.outcome_icon;
      // The generic result is assigned to IcoMoonFont, so a view of another type under
      // outcome_icon throws ClassCastException.
      IcoMoonFont outcomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (outcomeIcon == null) {
        break missingId;
      }

      id = R.id.outcome_title;
      AppCompatTextView outcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (outcomeTitle == null) {
        break missingId;
      }

      return new LiveSessionOutcomeItemBinding((MaterialCardView) rootView, outcomeDescription,
          outcomeIcon, outcomeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
