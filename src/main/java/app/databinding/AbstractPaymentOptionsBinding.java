/*
 * Holds the views of the payment-method bottom sheet together with the FlagViewModel slot that a
 * concrete binding reads. inflate is the entry point: it inflates the layout through the data
 * binding base, which creates the binding class registered for that layout, and casts the result
 * to this type. Callers then attach a model with setViewModel. The view fields never change after
 * construction, so the two cards, their radio buttons and the submit button can be held for the
 * sheet's whole lifetime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.viewmodels.FlagViewModel;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.witbox.courses.R;

/**
 * Base for bottomsheet_payment_option: two payment cards, each with a radio button and its texts,
 * the saving percentage and the submit button. Its one variable is the FlagViewModel whose visible
 * flag tells which card is selected.
 */
public abstract class AbstractPaymentOptionsBinding extends ViewDataBinding {
    public final View bottomView;
    public final MaterialButton btnSubmit;
    public final ConstraintLayout billingPaymentLayout;
    public final ConstraintLayout defaultPaymentLayout;
    public final ConstraintLayout rootLayout;
    public final MaterialCardView cardDefaultPayment;
    public final MaterialCardView cardBillingPayment;
    public final ImageView imageView;
    public final AppCompatRadioButton radioDefaultPayment;
    public final AppCompatRadioButton radioBillingPayment;
    public final TextView tvEarnPlayPoints;
    public final TextView tvGoogleSupportedMethod;
    public final TextView tvPayViaGooglePlay;
    public final TextView tvPayDirectly;
    public final TextView tvDirectAmount;
    public final TextView tvGoogleBillingAmount;
    public final TextView tvPromocodeApplicable;
    public final TextView tvDirectSupportedMethod;
    public final TextView tvSaveAmount;
    public final TextView tvSavingPercentage;
    public final View view1;
    public final View view2;

    /**
     * Null until a subclass's setViewModel stores a model; nothing in this class assigns it.
     */
    protected FlagViewModel viewModel;

    /**
     * Parameters are matched to fields purely by position. The ten TextViews run back to back, so
     * an off-by-one shift moves amounts into label slots without any compile error. Subclasses
     * must follow the declared order.
     */
    protected AbstractPaymentOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , View bottomView
            , MaterialButton btnSubmit
            , ConstraintLayout billingPaymentLayout
            , ConstraintLayout defaultPaymentLayout
            , ConstraintLayout rootLayout
            , MaterialCardView cardDefaultPayment
            , MaterialCardView cardBillingPayment
            , ImageView imageView
            , AppCompatRadioButton radioDefaultPayment
            , AppCompatRadioButton radioBillingPayment
            , TextView tvEarnPlayPoints
            , TextView tvGoogleSupportedMethod
            , TextView tvPayViaGooglePlay
            , TextView tvPayDirectly
            , TextView tvDirectAmount
            , TextView tvGoogleBillingAmount
            , TextView tvPromocodeApplicable
            , TextView tvDirectSupportedMethod
            , TextView tvSaveAmount
            , TextView tvSavingPercentage
            , View view1
            , View view2
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomView = bottomView;
        this.btnSubmit = btnSubmit;
        this.billingPaymentLayout = billingPaymentLayout;
        this.defaultPaymentLayout = defaultPaymentLayout;
        this.rootLayout = rootLayout;
        this.cardDefaultPayment = cardDefaultPayment;
        this.cardBillingPayment = cardBillingPayment;
        this.imageView = imageView;
        this.radioDefaultPayment = radioDefaultPayment;
        this.radioBillingPayment = radioBillingPayment;
        this.tvEarnPlayPoints = tvEarnPlayPoints;
        this.tvGoogleSupportedMethod = tvGoogleSupportedMethod;
        this.tvPayViaGooglePlay = tvPayViaGooglePlay;
        this.tvPayDirectly = tvPayDirectly;
        this.tvDirectAmount = tvDirectAmount;
        this.tvGoogleBillingAmount = tvGoogleBillingAmount;
        this.tvPromocodeApplicable = tvPromocodeApplicable;
        this.tvDirectSupportedMethod = tvDirectSupportedMethod;
        this.tvSaveAmount = tvSaveAmount;
        this.tvSavingPercentage = tvSavingPercentage;
        this.view1 = view1;
        this.view2 = view2;
    }

    /**
     * Declared here so the bottom sheet can attach its selection model through this base type; the
     * concrete binding is the only place viewModel gets written.
     */
    public abstract void setViewModel(FlagViewModel viewModel);

    /**
     * root and attachToRoot pass straight through to the inflater. With attachToRoot true, the new
     * view is added to root, so root must be non-null. With false, root only supplies layout
     * params, and the caller adds the view itself.
     */
    public static AbstractPaymentOptionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The cast succeeds only if the binding registered for bottomsheet_payment_option extends
        // this class. getDefaultComponent supplies the app-wide DataBindingComponent, or null when
        // none was set.
        return (AbstractPaymentOptionsBinding) inflateInternal(inflater, R.layout.bottomsheet_payment_option, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
