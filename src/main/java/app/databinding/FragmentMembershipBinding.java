/*
 * Looks up the thirty-two child views of the membership plan screen by id under a LinearLayout
 * root and holds them in final fields: a peek header with a plan prompt and close button, loading
 * and content sections, a cover image, title and benefits list, and three plan cards that each
 * carry the same seven text views. bind does all the lookups in field order and either returns a
 * fully populated instance or throws as soon as one id is absent; both inflate overloads inflate
 * detached and then bind. Unlike the data-binding classes here, nothing is scheduled or rebound.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

/**
 * Binds fragment_membership: layoutPeek, tvChoosePlan, btnClose, layoutLoading, layoutContent, ivCover, tvMembershipTitle, rvBenefits, cardMonthly, tvMonthlyTitle, tvMonthlyRecommended, tvMonthlyPrice, tvMonthlyDiscountedPrice, tvMonthlyPerMonth, tvMonthlyDiscount, tvMonthlyBilling, cardQuarterly, tvQuarterlyTitle, tvQuarterlyRecommended, tvQuarterlyPrice, tvQuarterlyDiscountedPrice, tvQuarterlyPerMonth, tvQuarterlyDiscount, tvQuarterlyBilling, cardYearly, tvYearlyTitle, tvYearlyRecommended, tvYearlyPrice, tvYearlyDiscountedPrice, tvYearlyPerMonth, tvYearlyDiscount, tvYearlyBilling under a LinearLayout root.
 */
public final class FragmentMembershipBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot; bind fills it with an unchecked cast of the view
   * it was given, so a root of another type throws ClassCastException only after every lookup has
   * succeeded.
   */
  private final LinearLayout rootView;

  /**
   * None of these fields is ever null: the constructor is private and bind calls it only once all
   * thirty-two lookups returned a view.
   */
  public final LinearLayout layoutPeek;
  public final AppCompatTextView tvChoosePlan;
  public final AppCompatImageButton btnClose;
  public final LinearLayout layoutLoading;
  public final LinearLayout layoutContent;
  public final AppCompatImageView ivCover;
  public final AppCompatTextView tvMembershipTitle;
  public final RecyclerView rvBenefits;
  /**
   * Each plan card is followed by its seven text views in one fixed order, title, recommended,
   * price, discounted price, per month, discount and billing, and the quarterly and yearly groups
   * repeat it.
   */
  public final MaterialCardView cardMonthly;
  public final AppCompatTextView tvMonthlyTitle;
  public final AppCompatTextView tvMonthlyRecommended;
  public final AppCompatTextView tvMonthlyPrice;
  public final AppCompatTextView tvMonthlyDiscountedPrice;
  public final AppCompatTextView tvMonthlyPerMonth;
  public final AppCompatTextView tvMonthlyDiscount;
  public final AppCompatTextView tvMonthlyBilling;
  public final MaterialCardView cardQuarterly;
  public final AppCompatTextView tvQuarterlyTitle;
  public final AppCompatTextView tvQuarterlyRecommended;
  public final AppCompatTextView tvQuarterlyPrice;
  public final AppCompatTextView tvQuarterlyDiscountedPrice;
  public final AppCompatTextView tvQuarterlyPerMonth;
  public final AppCompatTextView tvQuarterlyDiscount;
  public final AppCompatTextView tvQuarterlyBilling;
  public final MaterialCardView cardYearly;
  public final AppCompatTextView tvYearlyTitle;
  public final AppCompatTextView tvYearlyRecommended;
  public final AppCompatTextView tvYearlyPrice;
  public final AppCompatTextView tvYearlyDiscountedPrice;
  public final AppCompatTextView tvYearlyPerMonth;
  public final AppCompatTextView tvYearlyDiscount;
  public final AppCompatTextView tvYearlyBilling;

  /**
   * Twenty-eight of the parameters share the type AppCompatTextView, so a swapped pair in the call
   * from bind would still compile and put one view in the other's field; the order here and in
   * that call must match.
   */
  private FragmentMembershipBinding(LinearLayout rootView, LinearLayout layoutPeek, AppCompatTextView tvChoosePlan, AppCompatImageButton btnClose, LinearLayout layoutLoading, LinearLayout layoutContent, AppCompatImageView ivCover, AppCompatTextView tvMembershipTitle, RecyclerView rvBenefits, MaterialCardView cardMonthly, AppCompatTextView tvMonthlyTitle, AppCompatTextView tvMonthlyRecommended, AppCompatTextView tvMonthlyPrice, AppCompatTextView tvMonthlyDiscountedPrice, AppCompatTextView tvMonthlyPerMonth, AppCompatTextView tvMonthlyDiscount, AppCompatTextView tvMonthlyBilling, MaterialCardView cardQuarterly, AppCompatTextView tvQuarterlyTitle, AppCompatTextView tvQuarterlyRecommended, AppCompatTextView tvQuarterlyPrice, AppCompatTextView tvQuarterlyDiscountedPrice, AppCompatTextView tvQuarterlyPerMonth, AppCompatTextView tvQuarterlyDiscount, AppCompatTextView tvQuarterlyBilling, MaterialCardView cardYearly, AppCompatTextView tvYearlyTitle, AppCompatTextView tvYearlyRecommended, AppCompatTextView tvYearlyPrice, AppCompatTextView tvYearlyDiscountedPrice, AppCompatTextView tvYearlyPerMonth, AppCompatTextView tvYearlyDiscount, AppCompatTextView tvYearlyBilling) {
    this.rootView = rootView;
    this.layoutPeek = layoutPeek;
    this.tvChoosePlan = tvChoosePlan;
    this.btnClose = btnClose;
    this.layoutLoading = layoutLoading;
    this.layoutContent = layoutContent;
    this.ivCover = ivCover;
    this.tvMembershipTitle = tvMembershipTitle;
    this.rvBenefits = rvBenefits;
    this.cardMonthly = cardMonthly;
    this.tvMonthlyTitle = tvMonthlyTitle;
    this.tvMonthlyRecommended = tvMonthlyRecommended;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvMonthlyDiscountedPrice = tvMonthlyDiscountedPrice;
    this.tvMonthlyPerMonth = tvMonthlyPerMonth;
    this.tvMonthlyDiscount = tvMonthlyDiscount;
    this.tvMonthlyBilling = tvMonthlyBilling;
    this.cardQuarterly = cardQuarterly;
    this.tvQuarterlyTitle = tvQuarterlyTitle;
    this.tvQuarterlyRecommended = tvQuarterlyRecommended;
    this.tvQuarterlyPrice = tvQuarterlyPrice;
    this.tvQuarterlyDiscountedPrice = tvQuarterlyDiscountedPrice;
    this.tvQuarterlyPerMonth = tvQuarterlyPerMonth;
    this.tvQuarterlyDiscount = tvQuarterlyDiscount;
    this.tvQuarterlyBilling = tvQuarterlyBilling;
    this.cardYearly = cardYearly;
    this.tvYearlyTitle = tvYearlyTitle;
    this.tvYearlyRecommended = tvYearlyRecommended;
    this.tvYearlyPrice = tvYearlyPrice;
    this.tvYearlyDiscountedPrice = tvYearlyDiscountedPrice;
    this.tvYearlyPerMonth = tvYearlyPerMonth;
    this.tvYearlyDiscount = tvYearlyDiscount;
    this.tvYearlyBilling = tvYearlyBilling;
  }

  @Override
  public LinearLayout getRoot() {
    // Returns the same root instance on every call, the view that was passed to bind.
    return rootView;
  }

  public static FragmentMembershipBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached and the caller adds it to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  public static FragmentMembershipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching happens by hand below so the view handed to bind is
    // always the layout's own root, not the parent, which inflate returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_membership, parent, false);
    // With attachToParent true and a null parent, addView throws NullPointerException after the
    // layout is already inflated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentMembershipBinding bind(View rootView) {
    // Holds the id being looked up, set before each lookup, so after a break it names the first
    // view that was not found.
    int id;
    // The labelled block ends in a return, so control reaches the code after it only through a
    // break from a failed lookup.
    missingId: {
      id = R.id.layout_peek;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // id; its generic result is cast to the declared type, so a view with this id but a
      // different class throws ClassCastException rather than breaking.
      LinearLayout layoutPeek = ViewBindings.findChildViewById(rootView, id);
      if (layoutPeek == null) {
        break missingId;
      }

      id = R.id.tv_choose_plan;
      AppCompatTextView tvChoosePlan = ViewBindings.findChildViewById(rootView, id);
      if (tvChoosePlan == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      AppCompatImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tv_membership_title;
      AppCompatTextView tvMembershipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMembershipTitle == null) {
        break missingId;
      }

      id = R.id.rv_benefits;
      // The benefits RecyclerView is found like any other view; no adapter or layout manager is
      // set here, so that is left to the code that holds the binding.
      RecyclerView rvBenefits = ViewBindings.findChildViewById(rootView, id);
      if (rvBenefits == null) {
        break missingId;
      }

      id = R.id.card_monthly;
      // Lookup order decides which id the error names: if both card_monthly and tv_yearly_price
      // are absent, the break happens here and the message names card_monthly.
      MaterialCardView cardMonthly = ViewBindings.findChildViewById(rootView, id);
      if (cardMonthly == null) {
        break missingId;
      }

      id = R.id.tv_monthly_title;
      AppCompatTextView tvMonthlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyTitle == null) {
        break missingId;
      }

      id = R.id.tv_monthly_recommended;
      AppCompatTextView tvMonthlyRecommended = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyRecommended == null) {
        break missingId;
      }

      id = R.id.tv_monthly_price;
      AppCompatTextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_monthly_discounted_price;
      AppCompatTextView tvMonthlyDiscountedPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyDiscountedPrice == null) {
        break missingId;
      }

      id = R.id.tv_monthly_per_month;
      AppCompatTextView tvMonthlyPerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPerMonth == null) {
        break missingId;
      }

      id = R.id.tv_monthly_discount;
      AppCompatTextView tvMonthlyDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyDiscount == null) {
        break missingId;
      }

      id = R.id.tv_monthly_billing;
      AppCompatTextView tvMonthlyBilling = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyBilling == null) {
        break missingId;
      }

      id = R.id.card_quarterly;
      // The quarterly group mirrors the monthly one id for id, with quarterly in place of monthly,
      // so keeping the three cards parallel means a change to one group's views is made in all
      // three and in the matching fields.
      MaterialCardView cardQuarterly = ViewBindings.findChildViewById(rootView, id);
      if (cardQuarterly == null) {
        break missingId;
      }

      id = R.id.tv_quarterly_title;
      AppCompatTextView tvQuarterlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyTitle == null) {
        break missingId;
      }

      id = R.id.tv_quarterly_recommended;
      AppCompatTextView tvQuarterlyRecommended = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyRecommended == null) {
        break missingId;
      }

      id = R.id.tv_quarterly_price;
      AppCompatTextView tvQuarterlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_quarterly_discounted_price;
      AppCompatTextView tvQuarterlyDiscountedPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyDiscountedPrice == null) {
        break missingId;
      }

      id = R.id.tv_quarterly_per_month;
      AppCompatTextView tvQuarterlyPerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyPerMonth == null) {
        break missingId;
      }

      id = R.id.tv_quarterly_discount;
      AppCompatTextView tvQuarterlyDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyDiscount == null) {
        break missingId;
      }

      id = R.id.tv_quarterly_billing;
      AppCompatTextView tvQuarterlyBilling = ViewBindings.findChildViewById(rootView, id);
      if (tvQuarterlyBilling == null) {
        break missingId;
      }

      id = R.id.card_yearly;
      // The yearly card and its seven views are the last eight lookups; only a successful lookup
      // of tv_yearly_billing lets control reach the return.
      MaterialCardView cardYearly = ViewBindings.findChildViewById(rootView, id);
      if (cardYearly == null) {
        break missingId;
      }

      id = R.id.tv_yearly_title;
      AppCompatTextView tvYearlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyTitle == null) {
        break missingId;
      }

      id = R.id.tv_yearly_recommended;
      AppCompatTextView tvYearlyRecommended = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyRecommended == null) {
        break missingId;
      }

      id = R.id.tv_yearly_price;
      AppCompatTextView tvYearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_yearly_discounted_price;
      AppCompatTextView tvYearlyDiscountedPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyDiscountedPrice == null) {
        break missingId;
      }

      id = R.id.tv_yearly_per_month;
      AppCompatTextView tvYearlyPerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyPerMonth == null) {
        break missingId;
      }

      id = R.id.tv_yearly_discount;
      AppCompatTextView tvYearlyDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyDiscount == null) {
        break missingId;
      }

      id = R.id.tv_yearly_billing;
      AppCompatTextView tvYearlyBilling = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyBilling == null) {
        break missingId;
      }

      // Reached only when every variable above is non-null; the root cast is the last check.
      return new FragmentMembershipBinding((LinearLayout) rootView, layoutPeek, tvChoosePlan, btnClose, layoutLoading, layoutContent, ivCover, tvMembershipTitle, rvBenefits, cardMonthly, tvMonthlyTitle, tvMonthlyRecommended, tvMonthlyPrice, tvMonthlyDiscountedPrice, tvMonthlyPerMonth, tvMonthlyDiscount, tvMonthlyBilling, cardQuarterly, tvQuarterlyTitle, tvQuarterlyRecommended, tvQuarterlyPrice, tvQuarterlyDiscountedPrice, tvQuarterlyPerMonth, tvQuarterlyDiscount, tvQuarterlyBilling, cardYearly, tvYearlyTitle, tvYearlyRecommended, tvYearlyPrice, tvYearlyDiscountedPrice, tvYearlyPerMonth, tvYearlyDiscount, tvYearlyBilling);
    }
    // Resolves the stored id to its full resource name in the package:type/entry form, for example
    // one ending in id/tv_choose_plan when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with NullPointerException instead of returning null, so callers of bind and inflate
    // never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
