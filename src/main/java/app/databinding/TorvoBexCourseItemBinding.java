/*
 * Gives typed access to the twenty views of one course row: the card and thumbnail, the title,
 * publisher and price texts, the trial, membership, rating and sample sections, and a divider.
 * inflate builds the view tree from torvo_bex_course_item and hands its root to bind. bind looks
 * up every view by id in a fixed order and builds the holder only when all of them are present.
 * The first id not found is turned into its resource name and thrown, so callers read public
 * fields instead of calling findViewById and never meet a null one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

/**
 * Binds torvo_bex_course_item: courseCard, cardContent, thumbnailLayout, thumbnailImage, courseTitle, publisherText, priceText, mrpText, discountText, priceNote, freeTrialLayout, freeTrialText, membershipLayout, membershipText, userCountText, ratingText, pricingPlansText, packageCourseCount, sampleLayout, divider under a LinearLayout root.
 */
public final class TorvoBexCourseItemBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot; every field below lies inside it, so the fields live
   * exactly as long as this view tree.
   */
  private final LinearLayout rootView;

  public final MaterialCardView courseCard;
  public final LinearLayout cardContent;
  public final FrameLayout thumbnailLayout;
  public final AppCompatImageView thumbnailImage;
  public final AppCompatTextView courseTitle;
  public final AppCompatTextView publisherText;
  public final AppCompatTextView priceText;
  public final AppCompatTextView mrpText;
  public final AppCompatTextView discountText;
  public final AppCompatTextView priceNote;
  public final LinearLayout freeTrialLayout;
  public final AppCompatTextView freeTrialText;
  public final LinearLayout membershipLayout;
  public final AppCompatTextView membershipText;
  public final AppCompatTextView userCountText;
  public final AppCompatTextView ratingText;
  public final AppCompatTextView pricingPlansText;
  public final AppCompatTextView packageCourseCount;
  public final LinearLayout sampleLayout;
  /**
   * Typed as plain View, so a view of any class carrying this id in the layout can be bound.
   */
  public final View divider;

  /**
   * Private, so instances come only from bind, after every lookup has returned a view.
   */
  private TorvoBexCourseItemBinding(LinearLayout rootView, MaterialCardView courseCard, LinearLayout cardContent, FrameLayout thumbnailLayout, AppCompatImageView thumbnailImage, AppCompatTextView courseTitle, AppCompatTextView publisherText, AppCompatTextView priceText, AppCompatTextView mrpText, AppCompatTextView discountText, AppCompatTextView priceNote, LinearLayout freeTrialLayout, AppCompatTextView freeTrialText, LinearLayout membershipLayout, AppCompatTextView membershipText, AppCompatTextView userCountText, AppCompatTextView ratingText, AppCompatTextView pricingPlansText, AppCompatTextView packageCourseCount, LinearLayout sampleLayout, View divider) {
    this.rootView = rootView;
    this.courseCard = courseCard;
    this.cardContent = cardContent;
    this.thumbnailLayout = thumbnailLayout;
    this.thumbnailImage = thumbnailImage;
    this.courseTitle = courseTitle;
    this.publisherText = publisherText;
    this.priceText = priceText;
    this.mrpText = mrpText;
    this.discountText = discountText;
    this.priceNote = priceNote;
    this.freeTrialLayout = freeTrialLayout;
    this.freeTrialText = freeTrialText;
    this.membershipLayout = membershipLayout;
    this.membershipText = membershipText;
    this.userCountText = userCountText;
    this.ratingText = ratingText;
    this.pricingPlansText = pricingPlansText;
    this.packageCourseCount = packageCourseCount;
    this.sampleLayout = sampleLayout;
    this.divider = divider;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TorvoBexCourseItemBinding inflate(LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without layout params from one and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  public static TorvoBexCourseItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes become layout params of the parent's
    // type, but attaching is left to addView below.
    View root = inflater.inflate(R.layout.torvo_bex_course_item, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view tree inflated elsewhere, as long as its root is a LinearLayout holding
   * all twenty ids.
   */
  public static TorvoBexCourseItemBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the id just
    // tried, so a single exit path builds the message below.
    missingId: {
      id = R.id.course_card;
      // findChildViewById searches the root's descendants but not the root itself, and it returns
      // null when the root is not a ViewGroup. The result is cast to the declared type, so a view
      // of another class under this id throws ClassCastException.
      MaterialCardView courseCard = ViewBindings.findChildViewById(rootView, id);
      if (courseCard == null) {
        break missingId;
      }

      id = R.id.card_content;
      LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.thumbnail_layout;
      FrameLayout thumbnailLayout = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailLayout == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      AppCompatImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.course_title;
      AppCompatTextView courseTitle = ViewBindings.findChildViewById(rootView, id);
      if (courseTitle == null) {
        break missingId;
      }

      id = R.id.publisher_text;
      AppCompatTextView publisherText = ViewBindings.findChildViewById(rootView, id);
      if (publisherText == null) {
        break missingId;
      }

      // Lookups run in this order, so when several ids are absent only the first is reported: with
      // both price_text and rating_text missing, the message names price_text.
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

      id = R.id.price_note;
      AppCompatTextView priceNote = ViewBindings.findChildViewById(rootView, id);
      if (priceNote == null) {
        break missingId;
      }

      // A layout and its text are separate required ids; if either one is missing from the XML,
      // bind throws.
      id = R.id.free_trial_layout;
      LinearLayout freeTrialLayout = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialLayout == null) {
        break missingId;
      }

      id = R.id.free_trial_text;
      AppCompatTextView freeTrialText = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialText == null) {
        break missingId;
      }

      id = R.id.membership_layout;
      LinearLayout membershipLayout = ViewBindings.findChildViewById(rootView, id);
      if (membershipLayout == null) {
        break missingId;
      }

      id = R.id.membership_text;
      AppCompatTextView membershipText = ViewBindings.findChildViewById(rootView, id);
      if (membershipText == null) {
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

      id = R.id.pricing_plans_text;
      AppCompatTextView pricingPlansText = ViewBindings.findChildViewById(rootView, id);
      if (pricingPlansText == null) {
        break missingId;
      }

      id = R.id.package_course_count;
      AppCompatTextView packageCourseCount = ViewBindings.findChildViewById(rootView, id);
      if (packageCourseCount == null) {
        break missingId;
      }

      id = R.id.sample_layout;
      LinearLayout sampleLayout = ViewBindings.findChildViewById(rootView, id);
      if (sampleLayout == null) {
        break missingId;
      }

      // This is the last check; reaching the constructor means all twenty lookups succeeded.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The lookups above do not check the root's own type, so a root of another class throws
      // ClassCastException here even when every child was found.
      return new TorvoBexCourseItemBinding((LinearLayout) rootView, courseCard, cardContent, thumbnailLayout, thumbnailImage, courseTitle, publisherText, priceText, mrpText, discountText, priceNote, freeTrialLayout, freeTrialText, membershipLayout, membershipText, userCountText, ratingText, pricingPlansText, packageCourseCount, sampleLayout, divider);
    }
    // Turns the numeric id that failed into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as soon as one required view is missing, so no binding with null fields is ever
    // handed out.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
