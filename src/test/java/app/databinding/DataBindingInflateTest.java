/*
 * Inflates the payment-options bottom sheet through DataBindingUtil and checks the concrete
 * binding class and its view fields. It then binds a FlagViewModel and checks both directions: the
 * flag selects a radio, and a card click writes the flag back.
 */
package app.databinding;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.witbox.courses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.viewmodels.FlagViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A data-binding layout inflated through DataBindingUtil comes back as the binding the app's mapper
 * names for it, with its views mapped by tag and id and its view model bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingInflateTest {

    @Test
    public void inflatesThroughTheMapperAndBindsTheViewModel() {
        Application app = RuntimeEnvironment.getApplication();
        // The theme wrapper supplies the app theme's attributes, which the layout's views resolve
        // while inflating.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));

        AbstractPaymentOptionsBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.bottomsheet_payment_option, null, false);

        // The declared type is the abstract binding; the mapper has to hand back the
        // PaymentOptionsBinding subclass.
        assertTrue(binding instanceof PaymentOptionsBinding);
        assertSame(binding.getRoot(), binding.rootLayout);
        assertEquals(R.id.btn_submit, binding.btnSubmit.getId());
        assertEquals(R.id.tv_save_percentage, binding.tvSavingPercentage.getId());

        FlagViewModel viewModel = new FlagViewModel(app);
        viewModel.setVisible(true);
        binding.setViewModel(viewModel);
        // Bindings normally run on the next frame; executePendingBindings applies them now, so the
        // selection checks below see them.
        binding.executePendingBindings();

        assertTrue(binding.radioDefaultPayment.isSelected());
        assertFalse(binding.radioBillingPayment.isSelected());

        // Clicking the billing card is the reverse path: the binding writes false into the view
        // model's flag.
        binding.cardBillingPayment.performClick();
        assertEquals(Boolean.FALSE, viewModel.getVisible().getValue());
    }
}
