/*
 * Runs the community flow end to end for one signed-in user with chat enabled. The bottom
 * navigation badge appears, and it clears when the tab is chosen. The become-member button opens
 * an InfoDialogFragment of plans, and choosing the monthly plan only starts OrderDetailsActivity.
 * The backend store is checked so that neither a subscription nor a purchase for the plan exists
 * before payment. The order is then paid through the billing form, and a home screen opened from
 * the post-payment screen starts CommunityActivity from the same tab.
 */
package home;

import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.CommunityActivity;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.google.gson.JsonElement;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.assessment.UserSession2;
import app.fragments.CommunityFragment;
import app.fragments.InfoDialogFragment;
import backend.BackendServer;
import billing.BillingService;
import purchases.PurchasesTestSupport;
import quiz.ComposeSemantics;

/**
 * The community entry: the tab's unread badge, the community inside the tab for a user who is not
 * a chat member, and the membership upsell whose plans start checkout without granting anything
 * until the plan is paid; then the user is a member and the tab opens the community.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityEntryTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
        // Paired with the recomposeOnMainLooper call in the test, and run here so it happens even
        // when the test fails before reaching its end.
        ComposeSemantics.restoreRecomposer();
    }

    @Test
    public void badgeTabAndMembershipPlans() throws Exception {
        server = startSignedIn("asha@example.com", settings -> {
            settings.addProperty("chat", true);
            settings.addProperty("userMobileVerify", false);
            settings.addProperty("defaultCountryCode", "IN");
        });
        HomeActivity home = openHome(new Intent());
        waitFor(() -> {
            BadgeDrawable badge = home.binding.bottomNavigation.getBadge(R.id.community);
            return badge != null && badge.isVisible();
        });

        home.binding.bottomNavigation.setSelectedItemId(R.id.community);
        // Advances the main looper by 300 ms so the tab switch completes before the shown fragment
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(HomeShellTest.visible(home) instanceof CommunityFragment);
        // Opening the tab clears its unread badge.
        assertFalse(home.binding.bottomNavigation.getBadge(R.id.community).isVisible());

        // The looper is idled before the click so the fragment's button exists, and after it so
        // the plans sheet is attached to the fragment manager.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_become_member).performClick();
        ShadowLooper.idleMainLooper();
        InfoDialogFragment sheet = null;
        // If several InfoDialogFragments are attached, the last one in the manager's list is used.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InfoDialogFragment) sheet = (InfoDialogFragment) fragment;
        }
        assertNotNull(sheet);
        View plans = sheet.requireView();
        // The prices are read from the content layout, so the test waits until it is visible.
        waitFor(() -> plans.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals("₹299.0", ((TextView) plans.findViewById(R.id.tv_monthly_price)).getText().toString());
        assertEquals("Acme Learn Membership", ((TextView) plans.findViewById(R.id.tv_membership_title)).getText().toString());

        // Counting before the plan is chosen lets the check after the click show that starting
        // checkout added no subscription.
        int subscriptions = server.store().section("subscriptions").size();
        plans.findViewById(R.id.card_monthly).performClick();
        ShadowLooper.idleMainLooper();
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("6571a3f2c9e8b4d1a2f3e402", checkout.getStringExtra("ITEM_ID"));
        assertEquals(subscriptions, server.store().section("subscriptions").size());
        // No stored purchase may mention the plan's item id, and the session must still report no
        // membership.
        for (JsonElement purchase : server.store().section("purchases")) {
            assertFalse(purchase.toString().contains("6571a3f2c9e8b4d1a2f3e402"));
        }
        assertFalse(UserSession2.get(home).hasActiveMembership());

        // the plan paid (the test's own call) and verified: the user is a member, and the tab opens the community
        ComposeSemantics.recomposeOnMainLooper();
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, checkout).setup().get();
        PurchasesTestSupport.waitFor(() -> order.findViewById(R.id.btn_proceed).isEnabled());
        PurchasesTestSupport.openBillingForm(order);
        PurchasesTestSupport.fill(order, "Asha Rao", "9812300000");
        BillingService.setNextPaymentPaid("pay_member_1");
        order.findViewById(R.id.btn_proceed).performClick();
        // A one-element array lets the lambda store the dialog root it finds, since a Java lambda
        // cannot assign a local variable.
        ViewRootForTest[] alert = new ViewRootForTest[1];
        // Polls until the latest dialog has a Compose root, whose OK button is then clicked
        // through its semantics tree.
        PurchasesTestSupport.waitFor(() -> (alert[0] = PurchasesTestSupport.composeRoot(ShadowDialog.getLatestDialog())) != null);
        PurchasesTestSupport.click(alert[0].getSemanticsOwner().getRootSemanticsNode(), "OK");
        PurchasesTestSupport.waitFor(() -> PurchasesTestSupport.shown(order, "post_payment") != null);
        // Once the post-payment screen is shown, the session reports an active membership.
        assertTrue(UserSession2.get(order).hasActiveMembership());

        PurchasesTestSupport.shown(order, "post_payment").requireView().findViewById(R.id.btn_login).performClick();
        // Home is opened from the intent that the post-payment login button started.
        HomeActivity member = openHome(shadowOf(order).getNextStartedActivity());
        member.binding.bottomNavigation.setSelectedItemId(R.id.community);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // For a member the same tab starts CommunityActivity instead of showing the fragment
        // inside home.
        assertEquals(CommunityActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }
}
