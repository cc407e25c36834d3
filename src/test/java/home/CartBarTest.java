/*
 * Checks the home screen's cart bar against the items stored through CartDbHelper. Home is opened
 * again after each change to the cart, and each fresh HomeActivity shows the cart as it stands at
 * that moment. With an empty cart the bar is hidden. With one item it shows that item's title and
 * one image. With two items it shows a count, a second image and the total, and its button opens
 * checkout.
 */
package home;

import static backend.TestApp.startSignedIn;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import utility.CartDbHelper;

/** The cart bar: the items kept in the cart, their total, and checkout from it. */
@RunWith(RobolectricTestRunner.class)
public class CartBarTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsItemsTotalAndOpensCheckout() throws Exception {
        server = startSignedIn("asha@example.com", settings -> { });
        HomeActivity home = openHome(new Intent());
        // Nothing has been added to the cart yet, so the bar is hidden.
        assertEquals(View.GONE, home.binding.cartLayout.getVisibility());

        CartDbHelper cart = CartDbHelper.getInstance(RuntimeEnvironment.getApplication());
        cart.addItem("c1", "Python for Beginners", "", "199.5", "₹");
        home = openHome(new Intent());
        assertEquals(View.VISIBLE, home.binding.cartLayout.getVisibility());
        assertEquals("Python for Beginners", home.binding.cartItemName.getText().toString());
        assertEquals(View.GONE, home.binding.secondCartItemImage.getVisibility());

        cart.addItem("c2", "Data Structures in Java", "", "100.25", "₹");
        home = openHome(new Intent());
        assertEquals("2 items", home.binding.cartItemName.getText().toString());
        assertEquals(View.VISIBLE, home.binding.secondCartItemImage.getVisibility());
        // Prices are stored as strings; 199.5 plus 100.25 is 299.75, which is shown as ₹300, a
        // whole amount with the currency symbol in front.
        assertEquals("₹300", home.binding.cartTotal.getText().toString());

        home.binding.cartButton.performClick();
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(BillingDetailsActivity.class.getName(), checkout.getComponent().getClassName());
    }
}
