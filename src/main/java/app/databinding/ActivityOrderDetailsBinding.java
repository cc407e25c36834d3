/*
 * Binds the checkout layout with plain view binding, not data binding. bind looks up fifteen
 * required children by id, stops at the first one missing, and passes them in one array to the
 * private constructor, which casts each slot to its field's type. Both inflate overloads build the
 * view tree and then go through bind, so every route gets the same checks. getRoot returns the
 * LinearLayout at the top of the layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.witbox.courses.R;

/**
 * View binding for activity_order_details, the checkout screen: the order summary (header), the
 * container of the billing form, the proceed button and the host of the Compose dialogs.
 */
public final class ActivityOrderDetailsBinding implements ViewBinding {
    /**
     * The inflated layout's top view, kept private and exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final LinearLayout headerView;
    @NonNull
    public final AppCompatTextView txtOrderItems;
    @NonNull
    public final AppCompatTextView txtSubTotalLabel;
    @NonNull
    public final AppCompatTextView txtSubTotal;
    @NonNull
    public final LinearLayout llDiscount;
    @NonNull
    public final AppCompatTextView txtDiscountLabel;
    @NonNull
    public final AppCompatTextView txtDiscount;
    @NonNull
    public final AppCompatTextView txtTotalLabel;
    @NonNull
    public final AppCompatTextView txtTotal;
    @NonNull
    public final AppCompatTextView txtApplyPromo;
    @NonNull
    public final FrameLayout fragmentContainer;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final MaterialButton btnProceed;
    @NonNull
    public final ComposeView composeView;

    /**
     * views must follow the order of the ids array in bind: index 0 is toolbar and 14 is
     * composeView. If the two lists drift apart, the mismatch shows up here as a
     * ClassCastException rather than at lookup.
     */
    private ActivityOrderDetailsBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
        this.rootView = rootView;
        this.toolbar = (Toolbar) views[0];
        this.headerView = (LinearLayout) views[1];
        this.txtOrderItems = (AppCompatTextView) views[2];
        this.txtSubTotalLabel = (AppCompatTextView) views[3];
        this.txtSubTotal = (AppCompatTextView) views[4];
        this.llDiscount = (LinearLayout) views[5];
        this.txtDiscountLabel = (AppCompatTextView) views[6];
        this.txtDiscount = (AppCompatTextView) views[7];
        this.txtTotalLabel = (AppCompatTextView) views[8];
        this.txtTotal = (AppCompatTextView) views[9];
        this.txtApplyPromo = (AppCompatTextView) views[10];
        this.fragmentContainer = (FrameLayout) views[11];
        this.progressBar = (ProgressBar) views[12];
        this.btnProceed = (MaterialButton) views[13];
        this.composeView = (ComposeView) views[14];
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and attach false, so the root gets no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflating with attach false and adding the view afterwards means the returned root is
        // always the layout's own view. Inflating with attach true would return the parent
        // instead.
        View root = inflater.inflate(R.layout.activity_order_details, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ActivityOrderDetailsBinding bind(@NonNull View rootView) {
        // The order here defines each view's index in the array the constructor reads; adding a
        // view means inserting its id and its cast at the same position.
        int[] ids = {R.id.toolbar, R.id.header_view, R.id.txt_order_items, R.id.txt_sub_total_label,
                R.id.txt_sub_total, R.id.ll_discount, R.id.txt_discount_label, R.id.txt_discount,
                R.id.txt_total_label, R.id.txt_total, R.id.txt_apply_promo, R.id.fragment_container,
                R.id.progress_bar, R.id.btn_proceed, R.id.compose_view};
        // Filled in the same order as ids, so index i always holds the view for ids[i].
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findChildViewById searches only the descendants of rootView, never rootView itself,
            // so none of these ids may sit on the root element.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // getResourceName gives the fully qualified name of the first absent id in list
                // order, so the message names exactly one view even if several are missing.
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // The cast requires the layout's top element to be a LinearLayout; any other root type
        // throws ClassCastException.
        return new ActivityOrderDetailsBinding((LinearLayout) rootView, views);
    }
}
