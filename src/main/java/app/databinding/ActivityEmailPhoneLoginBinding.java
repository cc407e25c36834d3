/*
 * Holds the views of the email and phone sign-in screen, all found once by id when the binding is
 * built. They include a nested progress-bar binding and a ComposeView host. No variable is ever
 * bound: setVariable rejects every id, hasPendingBindings is always false and executeBindings does
 * nothing. The name, email, password, country-code phone and one-time-code inputs are all exposed
 * at once, so which ones are shown is up to the code that holds the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.witbox.courses.R;

/**
 * Binding for activity_email_phone_login, the sign-in and verification screen. It binds no
 * variables; it only holds the screen's views.
 */
public class ActivityEmailPhoneLoginBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backArrow;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextInputLayout nameLayout;
    @NonNull
    public final TextInputEditText nameField;
    @NonNull
    public final TextInputLayout emailLayout;
    @NonNull
    public final TextInputEditText emailField;
    @NonNull
    public final TextInputLayout passwordLayout;
    @NonNull
    public final TextInputEditText passwordField;
    @NonNull
    public final LinearLayout phoneLayout;
    @NonNull
    public final CountryCodePicker countryPicker;
    @NonNull
    public final EditText edtPhoneNumber;
    @NonNull
    public final OtpView otpView;
    @NonNull
    public final TextView resendText;
    @NonNull
    public final Button nextButton;
    @NonNull
    public final TextView skipText;
    /**
     * A host for Compose content placed inside this view-based screen; the content is set on it by
     * whoever holds the binding.
     */
    @NonNull
    public final ComposeView composeView;
    /**
     * A binding of its own for the included progress layout, so its children are reached through
     * progressLayout rather than through this class's fields.
     */
    @NonNull
    public final LayoutProgressBarBinding progressLayout;

    /**
     * Each findViewById searches the whole tree under root, so views inside nested layouts are
     * found too. If an id appears twice, the first match in traversal order is the one kept.
     */
    public ActivityEmailPhoneLoginBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        backArrow = root.findViewById(R.id.back_arrow);
        titleText = root.findViewById(R.id.title_text);
        contentLayout = root.findViewById(R.id.content_layout);
        nameLayout = root.findViewById(R.id.name_layout);
        nameField = root.findViewById(R.id.name_field);
        emailLayout = root.findViewById(R.id.email_layout);
        emailField = root.findViewById(R.id.email_field);
        passwordLayout = root.findViewById(R.id.password_layout);
        passwordField = root.findViewById(R.id.password_field);
        phoneLayout = root.findViewById(R.id.phone_layout);
        countryPicker = root.findViewById(R.id.country_picker);
        edtPhoneNumber = root.findViewById(R.id.edt_phone_number);
        otpView = root.findViewById(R.id.otp_view);
        resendText = root.findViewById(R.id.resend_text);
        nextButton = root.findViewById(R.id.next_button);
        skipText = root.findViewById(R.id.skip_text);
        composeView = root.findViewById(R.id.compose_view);
        // bind receives the view with id progress_layout and treats it as the included layout's
        // root, so the nested binding sees only that subtree.
        progressLayout = LayoutProgressBarBinding.bind(root.findViewById(R.id.progress_layout));
        // Clearing the plain tag and then calling setRootTag stores this binding on the root for
        // later lookup from the view.
        root.setTag(null);
        setRootTag(root);
    }

    @NonNull
    public static ActivityEmailPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root gets no parent layout params until
        // the caller sets it as content.
        return new ActivityEmailPhoneLoginBinding(null,
                inflater.inflate(R.layout.activity_email_phone_login, null, false));
    }

    @Override
    public void invalidateAll() {
        // This schedules a rebind, but executeBindings is empty and hasPendingBindings always
        // returns false, so the pass changes nothing on screen.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
