/*
 * Binds the cha-ching layout with no variables. mapBindings fills a 4-slot array, and the
 * constructor passes slots 3, 1 and 2 to the base as continue button, cha-ching text and discount
 * text. A single dirty flag tracks whether a rebind is pending.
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

public class ChaChingBinding extends ChaChingBaseBinding {

  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // Slot 0, the root, is not located by id, so only slots 1 to 3 appear here.
    viewsWithIds.put(R.id.txt_cha_ching, 1);
    viewsWithIds.put(R.id.txt_discount, 2);
    viewsWithIds.put(R.id.btn_continue, 3);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;

  public ChaChingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Length 4 gives slots 0 to 3, just enough for btn_continue at 3.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewsWithIds));
  }
  private ChaChingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.button.MaterialButton) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Called last, after every field is set, and overrides the all-ones initial flag with 1.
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
      // Nothing to copy into views, so a rebind only clears the flag.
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
