/*
 * Binds the phone-number entry layout with no variables. mapBindings fills a 6-slot array, and the
 * constructor casts slots 2, 3, 4, 5 and 1 into the card, country code picker, edit text and two
 * text views handed to PhoneNumberBindingBase. It keeps slot 0 as the container. A dirty flag,
 * read and written under the binding's lock, records whether a rebind is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public class PhoneNumberBinding extends PhoneNumberBindingBase {

  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.txt_title_phone, 1);
    viewsWithIds.put(R.id.card_main, 2);
    viewsWithIds.put(R.id.ccp, 3);
    viewsWithIds.put(R.id.edt_phone_number, 4);
    viewsWithIds.put(R.id.txt_error, 5);
  }
  // views
  @NonNull
  private final androidx.appcompat.widget.LinearLayoutCompat containerLayout;

  public PhoneNumberBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Length 6 covers slots 0 to 5; txt_error at 5 is the highest.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewsWithIds));
  }
  private PhoneNumberBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The argument order must match PhoneNumberBindingBase's constructor; a view of another type
    // at any slot throws ClassCastException.
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[2]
        , (com.rilixtech.widget.countrycodepicker.CountryCodePicker) bindings[3]
        , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    // Slot 0 is the container root; if it is absent, setTag throws NullPointerException.
    this.containerLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    this.containerLayout.setTag(null);
    setRootTag(root);
    // Called last, so the all-ones initial flag is replaced by 1 and a rebind is requested.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      this.mDirtyFlags = 0x1L;
    }
      requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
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
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
