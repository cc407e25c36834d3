/*
 * Concrete binding for a promo code layout with an input card, a clear button, error text, a list
 * of offers and an empty-state block. The constructor gathers eleven views through mapBindings,
 * passes ten to the superclass in its parameter order, links the root to this binding and requests
 * a first pass. The layout has no variables, so binding only clears the flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.witbox.courses.R;

public class PromoCodesBindingImpl extends PromoCodesBinding  {

    /**
     * Ten ids map to slots 1–10; slot 0 is the root layout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_code, 1);
        sViewsWithIds.put(R.id.edt_promo_code, 2);
        sViewsWithIds.put(R.id.txt_apply, 3);
        sViewsWithIds.put(R.id.ib_clear_code, 4);
        sViewsWithIds.put(R.id.txt_invalid_promo_code, 5);
        sViewsWithIds.put(R.id.ll_promo_codes, 6);
        sViewsWithIds.put(R.id.txt_available_offers, 7);
        sViewsWithIds.put(R.id.rv_promo_codes, 8);
        sViewsWithIds.put(R.id.ll_no_promo_codes, 9);
        sViewsWithIds.put(R.id.txt_oops_no_promo_codes, 10);
    }
    // views
    private final LinearLayoutCompat mboundView0;
    /**
     * All bits start set, so hasPendingBindings() stays true until executeBindings() runs.
     */
    private long mDirtyFlags = -1L;

    public PromoCodesBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 is the ten mapped ids plus the root. With 10, reading bindings[10] below would throw
        // ArrayIndexOutOfBoundsException.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    private PromoCodesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's order, not slot order. For example, the clear button
        // (slot 4) comes third, and the no-codes layout (9) comes before the codes layout (6) and
        // the list (8).
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[1]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[4]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            );
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value marks work pending; executeBindings() sets it back to 0.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is accepted and the value dropped.
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
