/*
 * Binds a payment-choice layout to a FlagViewModel. Two cards and two radio buttons choose between
 * the default and billing options through the model's visible LiveData, and the image and submit
 * button call the model directly. Dirty bits 0x1 (LiveData changed), 0x2 (model replaced) and 0x4
 * (full invalidate) gate executeBindings. executeBindings reads the visible value into opposite
 * radio selections and, on a full invalidate, attaches six click listeners that route back through
 * onClick with a source id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.viewmodels.FlagViewModel;
import bindingadapters.ViewUtils;
import callback.ClickListeners;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.witbox.courses.BR;
import com.witbox.courses.R;

public class PaymentOptionsBinding extends AbstractPaymentOptionsBinding implements ClickListeners.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // Mapped slots start at 7; slots 0 to 6 are the root and the six clickable views, which
        // the constructor fills without this table. The highest slot is 21, so the array length is
        // 22.
        viewIds.put(R.id.cl_default_payment, 7);
        viewIds.put(R.id.tv_default_pay, 8);
        viewIds.put(R.id.tv_save, 9);
        viewIds.put(R.id.tv_msg1, 10);
        viewIds.put(R.id.tv_msg2, 11);
        viewIds.put(R.id.view1, 12);
        viewIds.put(R.id.tv_final, 13);
        viewIds.put(R.id.cl_billing_payment, 14);
        viewIds.put(R.id.tv_billing_pay, 15);
        viewIds.put(R.id.tv_billing_msg1, 16);
        viewIds.put(R.id.tv_billing_msg2, 17);
        viewIds.put(R.id.view2, 18);
        viewIds.put(R.id.tv_final_billing_payment, 19);
        viewIds.put(R.id.bottomView, 20);
        viewIds.put(R.id.tv_save_percentage, 21);
    }

    /**
     * All bits are set, so a first binding pass is pending.
     */
    private long dirtyFlags = -1L;

    // listeners
    private final View.OnClickListener submitClickListener;
    /**
     * Each listener is created once in the constructor and attached to its view only on a pass
     * with bit 0x4 set.
     */
    private final View.OnClickListener billingRadioClickListener;
    private final View.OnClickListener imageClickListener;
    private final View.OnClickListener defaultRadioClickListener;
    private final View.OnClickListener defaultCardClickListener;
    private final View.OnClickListener billingCardClickListener;

    public PaymentOptionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the highest slot (21) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, viewIds));
    }

    private PaymentOptionsBinding(DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        // A local field count of 1 reserves observer slot 0, which executeBindings registers with
        // the model's visible LiveData.
        super(bindingComponent, root, 1
                , (View) bindings[20]
                , (MaterialButton) bindings[6]
                , (ConstraintLayout) bindings[14]
                , (ConstraintLayout) bindings[7]
                , (ConstraintLayout) bindings[0]
                , (MaterialCardView) bindings[4]
                , (MaterialCardView) bindings[2]
                , (ImageView) bindings[1]
                , (AppCompatRadioButton) bindings[5]
                , (AppCompatRadioButton) bindings[3]
                , (TextView) bindings[16]
                , (TextView) bindings[17]
                , (TextView) bindings[15]
                , (TextView) bindings[8]
                , (TextView) bindings[13]
                , (TextView) bindings[19]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[9]
                , (TextView) bindings[21]
                , (View) bindings[12]
                , (View) bindings[18]
        );
        // Clears the tags on the seven views in slots 0 to 6 before the root is tagged with this
        // binding.
        this.btnSubmit.setTag(null);
        this.rootLayout.setTag(null);
        this.cardDefaultPayment.setTag(null);
        this.cardBillingPayment.setTag(null);
        this.imageView.setTag(null);
        this.radioDefaultPayment.setTag(null);
        this.radioBillingPayment.setTag(null);
        setRootTag(root);
        // The second argument is the source id handed back to onClick, so each one must match a
        // case there. 1 image calls markSubmitted, 2 and 3 billing card and radio call
        // setVisible(false), 4 and 5 default card and radio call setVisible(true), and 6 submit
        // calls markCompleted.
        submitClickListener = new ClickListeners(this, 6);
        billingRadioClickListener = new ClickListeners(this, 3);
        imageClickListener = new ClickListeners(this, 1);
        defaultRadioClickListener = new ClickListeners(this, 5);
        defaultCardClickListener = new ClickListeners(this, 4);
        billingCardClickListener = new ClickListeners(this, 2);
        // Sets bit 0x4, so the first executeBindings attaches the listeners and also sets the
        // radio state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is inside the 0x7 mask as well, so a full invalidate redoes both the selection
            // and the listeners.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return
                        true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is handled; other ids return false. A value of another type throws
        // ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((FlagViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable FlagViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x2 makes the next pass fetch getVisible from the new model and move the
            // LiveData registration to it.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        // Schedules executeBindings so the radios reflect the new model.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the LiveData registered in executeBindings; any other id is
            // ignored.
            case 0:
                return onSelectedChanged((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onSelectedChanged(LiveData<Boolean> ViewModelSelected, int fieldId) {
        switch (fieldId) {
            // Only a BR._all change sets bit 0x1 and returns true to request a rebind; other field
            // ids return false.
            case BR._all: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and resets them under the lock, so a change that arrives during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FlagViewModel viewModel = this.viewModel;
        java.lang.Boolean viewModelSelectedGetValue1 = null;
        LiveData<Boolean> viewModelSelected1 = null;
        boolean viewModelSelected1All = false;
        boolean viewModelSelected1None = false;

        // The 0x7 mask covers all three bits, so a data change, a new model or a full invalidate
        // each refresh the selection.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                viewModelSelected1 = viewModel.getVisible();
            }
            // Called even when the model or LiveData is null; a null argument drops the observer
            // from a previously registered LiveData.
            updateLiveDataRegistration(0, viewModelSelected1);

            if (viewModelSelected1 != null) {
                viewModelSelectedGetValue1 = viewModelSelected1.getValue();
            }

            // safeUnbox turns null into false. For example, with no model or an unset value, All
            // is false and None is true, so the billing radio gets true and the default radio gets
            // false.
            viewModelSelected1All = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSelectedGetValue1);
            viewModelSelected1None = !viewModelSelected1All;
            if ((dirtyFlags & 0x7L) != 0) {
                // mark which of the two checked states has been bound
                if (viewModelSelected1All) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }
        }
        // Listeners are attached only on a full invalidate, because they read this.viewModel at
        // click time and do not need to be replaced when the model changes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.btnSubmit.setOnClickListener(submitClickListener);
            this.cardDefaultPayment.setOnClickListener(defaultCardClickListener);
            this.cardBillingPayment.setOnClickListener(billingCardClickListener);
            this.imageView.setOnClickListener(imageClickListener);
            this.radioDefaultPayment.setOnClickListener(defaultRadioClickListener);
            this.radioBillingPayment.setOnClickListener(billingRadioClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The two radios always receive opposite values from the same LiveData read.
            ViewUtils.setSelected(this.radioDefaultPayment, viewModelSelected1All);
            ViewUtils.setSelected(this.radioBillingPayment, viewModelSelected1None);
        }
    }

    @Override
    public final void onClick(int sourceId , View view) {
        // The model is read when the click happens, and each case checks it for null, so a click
        // before a model is set does nothing.
        FlagViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // A source id outside 1 to 6 matches no case and does nothing.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {

                    viewModel.markSubmitted();
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {

                    viewModel.setVisible(false);
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {

                    viewModel.setVisible(false);
                }
                break;
            }
            case 4: {
                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {

                    viewModel.setVisible(true);
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {

                    viewModel.setVisible(true);
                }
                break;
            }
            case 6: {
                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {

                    viewModel.markCompleted();
                }
                break;
            }
        }
    }
}
