/*
 * Gives typed access to a LinearLayoutCompat-rooted layout and five of its children, without data
 * binding. Both inflate methods inflate the layout and pass its root to bind. bind looks up each
 * child by id, then either builds the binding from all five or throws with the id of the first
 * view it could not find. The fields are set once in the private constructor and never change.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.witbox.courses.R;

public final class CheckoutPostPaymentBinding implements ViewBinding {
    private final LinearLayoutCompat rootView;
    public final MaterialButton btnLogin;
    public final AppCompatTextView txtHasBeenSuccessfullyReceived;
    public final AppCompatTextView txtKeepLearning;
    public final AppCompatTextView txtOrderId;
    public final AppCompatTextView txtPrice;
    private CheckoutPostPaymentBinding(LinearLayoutCompat rootView,
            MaterialButton btnLogin, AppCompatTextView txtHasBeenSuccessfullyReceived,
            AppCompatTextView txtKeepLearning, AppCompatTextView txtOrderId,
            AppCompatTextView txtPrice) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.txtHasBeenSuccessfullyReceived = txtHasBeenSuccessfullyReceived;
        this.txtKeepLearning = txtKeepLearning;
        this.txtOrderId = txtOrderId;
        this.txtPrice = txtPrice;
    }
    @Override
    public LinearLayoutCompat getRoot() {
        return rootView;
    }
    public static CheckoutPostPaymentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    /**
     * attachToParent true needs a non-null parent. The view is inflated unattached and added
     * afterwards, so bind always receives the inflated root itself.
     */
    public static CheckoutPostPaymentBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_checkout_v2_post_payment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    public static CheckoutPostPaymentBinding bind(View rootView) {
        // each required child is looked up in turn; the first missing one is reported by its id
        int id;
        // Breaking out leaves id holding the lookup that failed, which the code after the block
        // turns into the error message. A lookup that finds a view of another type throws
        // ClassCastException instead.
        missingId: {
            id = R.id.btn_login;
            MaterialButton btnLogin = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }
            id = R.id.txt_has_been_successfully_received;
            AppCompatTextView txtHasBeenSuccessfullyReceived = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtHasBeenSuccessfullyReceived == null) {
                break missingId;
            }
            id = R.id.txt_keep_learning;
            AppCompatTextView txtKeepLearning = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtKeepLearning == null) {
                break missingId;
            }
            id = R.id.txt_order_id;
            AppCompatTextView txtOrderId = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtOrderId == null) {
                break missingId;
            }
            id = R.id.txt_price;
            AppCompatTextView txtPrice = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtPrice == null) {
                break missingId;
            }
            // Reached only when all five lookups succeed, and the root itself must be a
            // LinearLayoutCompat or the cast throws.
            return new CheckoutPostPaymentBinding((LinearLayoutCompat) rootView, btnLogin,
                    txtHasBeenSuccessfullyReceived, txtKeepLearning, txtOrderId, txtPrice);
        }
        // For example, if txt_price is absent, the message ends with that id's full resource name
        // as returned by getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
