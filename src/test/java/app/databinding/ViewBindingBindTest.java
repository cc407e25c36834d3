/*
 * Binds a host_item root inflated without data binding and checks that each field is the very view
 * findViewById returns. It then binds an empty card to check the error, which names the first id
 * it cannot find.
 */
package app.databinding;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.card.MaterialCardView;
import com.witbox.courses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

/**
 * A view binding's bind finds each view of its layout by id, and names the first one missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewBindingBindTest {

    /**
     * The theme wrapper gives the layout's Material views the theme they need to inflate.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void bindFindsTheViewsOfItsLayout() {
        View root = LayoutInflater.from(context).inflate(R.layout.host_item, null, false);

        HostItemBinding binding = HostItemBinding.bind(root);

        assertSame(root, binding.getRoot());
        // The layout's root is the card itself, so rootCard and getRoot() are the same object.
        assertSame(root, binding.rootCard);
        assertSame(root.findViewById(R.id.name), binding.name);
        assertSame(root.findViewById(R.id.profile_pic), binding.profilePic);
        assertSame(root.findViewById(R.id.txt_description), binding.txtDescription);
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        // A bare MaterialCardView has no children, so every lookup misses and bind throws at the
        // first one it checks.
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> HostItemBinding.bind(new MaterialCardView(context)));

        // The message carries the full resource name (package:id/name), and shows that designation
        // is the first view bind looks up.
        assertEquals("Missing required view with ID: com.witbox.courses:id/designation",
                error.getMessage());
    }
}
