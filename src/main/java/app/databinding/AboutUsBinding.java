/*
 * Binds the about-us layout with no variables. One pass of ViewDataBinding.mapBindings over the
 * root fills a 36-slot array. The private constructor casts each slot to its view type, hands most
 * of them to AboutUsBindingBase, and keeps the root, the container and seven optional included
 * rows itself. A single dirty flag holds all rebind state: invalidateAll sets it, executeBindings
 * clears it and hasPendingBindings reads it, each under the binding's own lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public class AboutUsBinding extends AboutUsBindingBase {

  /**
   * Static id-to-slot table shared by every instance; mapBindings puts the view found for each id
   * at the mapped index of its result array. Slots absent here, such as 0 to 11 and 14 to 17, are
   * not located by id.
   */
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // The views under these two ids land in slots 12 and 13, which the constructor passes to
    // IncludedRowBinding.bind instead of casting them to a plain view.
    viewsWithIds.put(R.id.faq_divider, 12);
    viewsWithIds.put(R.id.contact_us_divider, 13);
    viewsWithIds.put(R.id.txt_name, 18);
    viewsWithIds.put(R.id.ib_insta, 19);
    viewsWithIds.put(R.id.ib_facebook, 20);
    viewsWithIds.put(R.id.ib_twitter, 21);
    viewsWithIds.put(R.id.ib_youtube, 22);
    viewsWithIds.put(R.id.ib_linkedin, 23);
    viewsWithIds.put(R.id.txt_blog, 24);
    viewsWithIds.put(R.id.txt_custom_tab, 25);
    viewsWithIds.put(R.id.txt_about_us, 26);
    viewsWithIds.put(R.id.txt_faq, 27);
    viewsWithIds.put(R.id.txt_contact_us, 28);
    viewsWithIds.put(R.id.txt_become_affiliate, 29);
    viewsWithIds.put(R.id.txt_chat_with_us, 30);
    viewsWithIds.put(R.id.txt_chat_with_kakao, 31);
    viewsWithIds.put(R.id.txt_rate_us_on_play_store, 32);
    viewsWithIds.put(R.id.progress_bar, 33);
    viewsWithIds.put(R.id.btn_switch_website, 34);
    viewsWithIds.put(R.id.txt_version, 35);
  }
  // views
  @NonNull
  private final androidx.appcompat.widget.LinearLayoutCompat containerLayout;
  @NonNull
  private final RelativeLayout rootLayout;
  /**
   * Null when mapBindings left slot 9 empty; the same holds for the other six rows and their slots
   * 10, 11 and 14 to 17.
   */
  @Nullable
  private final IncludedRowBinding includedRowOne;
  @Nullable
  private final IncludedRowBinding includedRowTwo;
  @Nullable
  private final IncludedRowBinding includedRowThree;
  @Nullable
  private final IncludedRowBinding includedRowFour;
  @Nullable
  private final IncludedRowBinding includedRowFive;
  @Nullable
  private final IncludedRowBinding includedRowSix;
  @Nullable
  private final IncludedRowBinding includedRowSeven;

  public AboutUsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 36 sets the array length, so valid slots run from 0 to 35; txt_version at 35 is
    // the highest index in the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 36, null, viewsWithIds));
  }
  private AboutUsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast throws ClassCastException if the layout holds a different view type at that slot.
    super(bindingComponent, root, 0
        , (com.google.android.material.button.MaterialButton) bindings[34]
        , (bindings[13] != null) ? IncludedRowBinding.bind((android.view.View) bindings[13]) : null
        , (bindings[12] != null) ? IncludedRowBinding.bind((android.view.View) bindings[12]) : null
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[20]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[19]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[23]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[21]
        , (androidx.appcompat.widget.AppCompatImageButton) bindings[22]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[4]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[5]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[2]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[7]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[6]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[3]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[8]
        , (android.widget.ProgressBar) bindings[33]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[32]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[35]
        );
    // Clears the tag that mapBindings read to find each section view.
    this.llSectionOne.setTag(null);
    this.llSectionTwo.setTag(null);
    this.llSectionThree.setTag(null);
    this.llSectionFour.setTag(null);
    this.llSectionFive.setTag(null);
    this.llSectionSix.setTag(null);
    this.llSectionSeven.setTag(null);
    // Slot 0 is the root and slot 1 the container; a missing view there makes the following setTag
    // throw NullPointerException.
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.containerLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
    this.containerLayout.setTag(null);
    // An empty slot leaves the row null instead of failing, matching the Nullable fields.
    this.includedRowOne = (bindings[9] != null) ? IncludedRowBinding.bind((android.view.View) bindings[9]) : null;
    this.includedRowTwo = (bindings[10] != null) ? IncludedRowBinding.bind((android.view.View) bindings[10]) : null;
    this.includedRowThree = (bindings[11] != null) ? IncludedRowBinding.bind((android.view.View) bindings[11]) : null;
    this.includedRowFour = (bindings[14] != null) ? IncludedRowBinding.bind((android.view.View) bindings[14]) : null;
    this.includedRowFive = (bindings[15] != null) ? IncludedRowBinding.bind((android.view.View) bindings[15]) : null;
    this.includedRowSix = (bindings[16] != null) ? IncludedRowBinding.bind((android.view.View) bindings[16]) : null;
    this.includedRowSeven = (bindings[17] != null) ? IncludedRowBinding.bind((android.view.View) bindings[17]) : null;
    // Stores this binding on the root view so it can be looked up from that view later.
    setRootTag(root);
    // Runs last, once every field is set. It also replaces the all-ones initial flag, because that
    // field initializer runs right after the super constructor returns.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Value 1 marks the single dirty bit; requestRebind then schedules executeBindings.
      this.mDirtyFlags = 0x1L;
    }
      requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // With no variables there is nothing to copy into views, so a rebind only clears the flag
      // and hasPendingBindings then returns false.
      this.mDirtyFlags = 0x0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (this.mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variables are declared, so the value is not kept and true is returned for every id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false means no observed field change ever asks for a rebind.
    return false;
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
