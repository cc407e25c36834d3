/*
 * Binds one live-session card. inflate creates torvobex_live_session_item_vertical and hands the
 * root to bind. bind looks up seventeen child views by id, in alphabetical order of their ids, and
 * either builds the binding or throws NullPointerException naming the first id not found. The
 * instance only holds the view references; getRoot and rootCard return the same card view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.witbox.courses.R;

/**
 * View binding for the torvobex_live_session_item_vertical layout. Each field is a view found once
 * in bind, so the root must be a MaterialCardView and every listed id must be present.
 */
public final class TorvobexLiveSessionItemBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final AppCompatImageView cover;

  public final AppCompatTextView discount;

  public final AppCompatTextView discountPercent;

  /**
   * Typed as plain View, so any kind of view under the divider id is accepted.
   */
  public final View divider;

  public final Chip genericChip;

  public final AppCompatTextView heading;

  public final FrameLayout imageRoot;

  public final MaterialButton joinDiscussion;

  public final LinearLayoutCompat llBottom;

  public final LinearLayoutCompat llDateTime;

  public final LinearLayoutCompat llPrice;

  public final AppCompatTextView price;

  public final Chip registeredChip;

  /**
   * Holds the root itself, not a child: bind casts rootView, so rootCard is the same object
   * getRoot returns.
   */
  public final MaterialCardView rootCard;

  public final AppCompatTextView txtDate;

  public final AppCompatTextView txtTime;

  public final MaterialButton viewDownloadedNotes;

  public final MaterialButton viewRecordingButton;

  /**
   * Private, so instances come only from bind, which passes only non-null views.
   */
  private TorvobexLiveSessionItemBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView cover, @NonNull AppCompatTextView discount,
      @NonNull AppCompatTextView discountPercent, @NonNull View divider,
      @NonNull Chip genericChip, @NonNull AppCompatTextView heading,
      @NonNull FrameLayout imageRoot, @NonNull MaterialButton joinDiscussion,
      @NonNull LinearLayoutCompat llBottom, @NonNull LinearLayoutCompat llDateTime,
      @NonNull LinearLayoutCompat llPrice, @NonNull AppCompatTextView price,
      @NonNull Chip registeredChip, @NonNull MaterialCardView rootCard,
      @NonNull AppCompatTextView txtDate, @NonNull AppCompatTextView txtTime,
      @NonNull MaterialButton viewDownloadedNotes, @NonNull MaterialButton viewRecordingButton) {
    this.rootView = rootView;
    this.cover = cover;
    this.discount = discount;
    this.discountPercent = discountPercent;
    this.divider = divider;
    this.genericChip = genericChip;
    this.heading = heading;
    this.imageRoot = imageRoot;
    this.joinDiscussion = joinDiscussion;
    this.llBottom = llBottom;
    this.llDateTime = llDateTime;
    this.llPrice = llPrice;
    this.price = price;
    this.registeredChip = registeredChip;
    this.rootCard = rootCard;
    this.txtDate = txtDate;
    this.txtTime = txtTime;
    this.viewDownloadedNotes = viewDownloadedNotes;
    this.viewRecordingButton = viewRecordingButton;
  }

  /**
   * Returns the card that bind passed in, never null.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TorvobexLiveSessionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater does not attach the view; the addView below does
    // that, and it needs a non-null parent when attachToParent is true or it throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.torvobex_live_session_item_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing id throws while the view is already in the parent.
    return bind(root);
  }

  @NonNull
  public static TorvobexLiveSessionItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup so that a break carries the failing id out of the block.
    // For example, if heading is missing, the first five lookups succeed, the remaining eleven are
    // skipped, and the message names heading.
    missingId: {
      id = R.id.cover;
      // findChildViewById searches the root's descendants, not the root itself. Its generic result
      // is cast to the variable's type, so a view of another type under this id throws
      // ClassCastException.
      AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.discount;
      AppCompatTextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discount_percent;
      AppCompatTextView discountPercent = ViewBindings.findChildViewById(rootView, id);
      if (discountPercent == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.generic_chip;
      Chip genericChip = ViewBindings.findChildViewById(rootView, id);
      if (genericChip == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.image_root;
      FrameLayout imageRoot = ViewBindings.findChildViewById(rootView, id);
      if (imageRoot == null) {
        break missingId;
      }

      id = R.id.join_discussion;
      MaterialButton joinDiscussion = ViewBindings.findChildViewById(rootView, id);
      if (joinDiscussion == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayoutCompat llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_date_time;
      LinearLayoutCompat llDateTime = ViewBindings.findChildViewById(rootView, id);
      if (llDateTime == null) {
        break missingId;
      }

      id = R.id.ll_price;
      LinearLayoutCompat llPrice = ViewBindings.findChildViewById(rootView, id);
      if (llPrice == null) {
        break missingId;
      }

      id = R.id.price;
      AppCompatTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.registered_chip;
      Chip registeredChip = ViewBindings.findChildViewById(rootView, id);
      if (registeredChip == null) {
        break missingId;
      }

      // No lookup and no change to id, so the root can never be reported missing; a root that is
      // not a MaterialCardView throws ClassCastException.
      MaterialCardView rootCard = (MaterialCardView) rootView;

      id = R.id.txt_date;
      AppCompatTextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_time;
      AppCompatTextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.view_downloaded_notes;
      MaterialButton viewDownloadedNotes = ViewBindings.findChildViewById(rootView, id);
      if (viewDownloadedNotes == null) {
        break missingId;
      }

      id = R.id.view_recording_button;
      MaterialButton viewRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (viewRecordingButton == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups found a view; the root is cast again for the
      // rootView argument.
      return new TorvobexLiveSessionItemBinding((MaterialCardView) rootView, cover, discount,
          discountPercent, divider, genericChip, heading, imageRoot, joinDiscussion, llBottom,
          llDateTime, llPrice, price, registeredChip, rootCard, txtDate, txtTime,
          viewDownloadedNotes, viewRecordingButton);
    }
    // Turns the failing id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; a layout missing any required view ends here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
