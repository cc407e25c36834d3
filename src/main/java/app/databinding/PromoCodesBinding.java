/*
 * Gives the promo-code screen typed access to its views: the entry card with the code field, the
 * clear and apply controls, the invalid-code message, the list of offers under its heading, and
 * the empty-state block with its message. A concrete subclass supplies all ten views to the
 * protected constructor. That constructor forwards the binding component, root and local field
 * count to ViewDataBinding first and then stores each view in a final field.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Base for fragment_promo_codes: the code entry card with its apply and clear actions, the list of
 * available codes, and the empty state.
 */
public abstract class PromoCodesBinding extends ViewDataBinding {
    public final MaterialCardView cardCode;
    public final AppCompatEditText edtPromoCode;
    public final AppCompatImageButton ibClearCode;
    /**
     * Both the empty-state container and the list container are held here, and this class sets no
     * visibility on either.
     */
    public final LinearLayoutCompat llNoPromoCodes;
    public final LinearLayoutCompat llPromoCodes;
    public final RecyclerView rvPromoCodes;
    public final AppCompatTextView txtApply;
    public final AppCompatTextView txtAvailableOffers;
    public final AppCompatTextView txtInvalidPromoCode;
    public final AppCompatTextView txtOopsNoPromoCodes;

    /**
     * Arguments map to fields by position only, so reordering these parameters would silently swap
     * views of the same type, such as the four AppCompatTextViews.
     */
    protected PromoCodesBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialCardView cardCode
            , AppCompatEditText edtPromoCode
            , AppCompatImageButton ibClearCode
            , LinearLayoutCompat llNoPromoCodes
            , LinearLayoutCompat llPromoCodes
            , RecyclerView rvPromoCodes
            , AppCompatTextView txtApply
            , AppCompatTextView txtAvailableOffers
            , AppCompatTextView txtInvalidPromoCode
            , AppCompatTextView txtOopsNoPromoCodes
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardCode = cardCode;
        this.edtPromoCode = edtPromoCode;
        this.ibClearCode = ibClearCode;
        this.llNoPromoCodes = llNoPromoCodes;
        this.llPromoCodes = llPromoCodes;
        this.rvPromoCodes = rvPromoCodes;
        this.txtApply = txtApply;
        this.txtAvailableOffers = txtAvailableOffers;
        this.txtInvalidPromoCode = txtInvalidPromoCode;
        this.txtOopsNoPromoCodes = txtOopsNoPromoCodes;
    }
}
