/*
 * Binds the landing_page_feature_item layout, whose root is a MaterialCardView, to typed fields
 * for its description, icon and title. inflate() and inflateInParent() inflate the layout and call
 * bind(). bind() casts the root, finds each child by id, and throws NullPointerException naming
 * the first id that is absent. The card is held twice: as rootView for getRoot() and as
 * outcomeCard.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galridex.reader.customviews.IcoMoonFont;
import com.witbox.courses.R;

public final class LandingFeatureItemBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final MaterialCardView outcomeCard;

  public final AppCompatTextView outcomeDescription;

  public final IcoMoonFont outcomeIcon;

  public final AppCompatTextView outcomeTitle;

  private LandingFeatureItemBinding(MaterialCardView rootView,
      MaterialCardView outcomeCard, AppCompatTextView outcomeDescription,
      IcoMoonFont outcomeIcon, AppCompatTextView outcomeTitle) {
    this.rootView = rootView;
    this.outcomeCard = outcomeCard;
    this.outcomeDescription = outcomeDescription;
    this.outcomeIcon = outcomeIcon;
    this.outcomeTitle = outcomeTitle;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  public static LandingFeatureItemBinding inflate(LayoutInflater inflater) {
    return inflateInParent(inflater, null, false);
  }

  public static LandingFeatureItemBinding inflateInParent(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With a null parent, inflate has no source for layout params. When attachToParent is true,
    // parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.landing_page_feature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LandingFeatureItemBinding bind(View rootView) {
    int id;
    missingId: {
      // The root view itself serves as outcomeCard; no child lookup is made, so this step cannot
      // break out.
      MaterialCardView outcomeCard = (MaterialCardView) rootView;

      id = R.id.outcome_description;
      AppCompatTextView outcomeDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (outcomeDescription == null) {
        break missingId;
      }

      id = R.id.outcome_icon;
      IcoMoonFont outcomeIcon = (IcoMoonFont) ViewBindings.findChildViewById(rootView, id);
      if (outcomeIcon == null) {
        break missingId;
      }

      id = R.id.outcome_title;
      AppCompatTextView outcomeTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (outcomeTitle == null) {
        break missingId;
      }

      return new LandingFeatureItemBinding((MaterialCardView) rootView, outcomeCard,
          outcomeDescription, outcomeIcon, outcomeTitle);
    }
    // id still holds the last id tried, so a missing outcome_icon puts its resource name in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
