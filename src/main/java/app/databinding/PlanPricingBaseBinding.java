/*
 * Exposes the views of the plan-pricing bottom sheet as final fields. A concrete subclass looks
 * the views up and hands them to the protected constructor together with the binding component,
 * root and local field count. The constructor passes those last three to ViewDataBinding before it
 * stores each view.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

/**
 * Base for bottomsheet_pick_plan: the plan name, a close button, the list of prices and the enrol
 * button in a bottom frame.
 */
public abstract class PlanPricingBaseBinding extends ViewDataBinding {
    public final MaterialButton btnEnrollNow;
    public final FrameLayout frameBottom;
    public final AppCompatImageButton ibClose;
    public final AppCompatTextView planNameTextview;
    public final RelativeLayout rootLayout;
    public final RecyclerView rvPricing;

    /**
     * Views are kept exactly as passed, so a null argument leaves the matching field null.
     */
    protected PlanPricingBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton btnEnrollNow
            , FrameLayout frameBottom
            , AppCompatImageButton ibClose
            , AppCompatTextView planNameTextview
            , RelativeLayout rootLayout
            , RecyclerView rvPricing
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnEnrollNow = btnEnrollNow;
        this.frameBottom = frameBottom;
        this.ibClose = ibClose;
        this.planNameTextview = planNameTextview;
        this.rootLayout = rootLayout;
        this.rvPricing = rvPricing;
    }
}
