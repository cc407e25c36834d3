/*
 * Binds one host card: inflate creates host_item and passes the root to bind. bind finds four
 * child views by id and fails with a NullPointerException naming the first one missing. It also
 * takes the card root itself as rootCard, so the binding holds only non-null view references.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.witbox.courses.R;

public final class HostItemBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final AppCompatTextView designation;

  public final AppCompatTextView name;

  public final AppCompatImageView profilePic;

  /**
   * Same object as rootView; bind casts the root instead of searching for it.
   */
  public final MaterialCardView rootCard;

  public final AppCompatTextView txtDescription;

  private HostItemBinding(@NonNull MaterialCardView rootView, @NonNull AppCompatTextView designation,
      @NonNull AppCompatTextView name, @NonNull AppCompatImageView profilePic,
      @NonNull MaterialCardView rootCard, @NonNull AppCompatTextView txtDescription) {
    this.rootView = rootView;
    this.designation = designation;
    this.name = name;
    this.profilePic = profilePic;
    this.rootCard = rootCard;
    this.txtDescription = txtDescription;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HostItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, then adds the root itself only when asked; a null parent
    // with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.host_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run designation, name, profile_pic, then txt_description; the first null result
    // stops the chain with its id kept for the message.
    missingId: {
      id = R.id.designation;
      AppCompatTextView designation = ViewBindings.findChildViewById(rootView, id);
      if (designation == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.profile_pic;
      AppCompatImageView profilePic = ViewBindings.findChildViewById(rootView, id);
      if (profilePic == null) {
        break missingId;
      }

      // Taken from the root rather than searched for, so it cannot be missing and leaves id
      // unchanged; a root that is not a card throws ClassCastException.
      MaterialCardView rootCard = (MaterialCardView) rootView;

      id = R.id.txt_description;
      AppCompatTextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      return new HostItemBinding((MaterialCardView) rootView, designation, name, profilePic,
          rootCard, txtDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
