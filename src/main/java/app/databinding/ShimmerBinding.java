/*
 * Wraps a layout whose root is a ShimmerFrameLayout for view binding. bind checks for null and
 * casts the root, and the same object is exposed both through getRoot and as shimmerView.
 */
package app.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmerBinding implements ViewBinding {
    private final ShimmerFrameLayout rootView;
    public final ShimmerFrameLayout shimmerView;
    private ShimmerBinding(ShimmerFrameLayout rootView,
            ShimmerFrameLayout shimmerView) {
        this.rootView = rootView;
        this.shimmerView = shimmerView;
    }
    @Override
    public ShimmerFrameLayout getRoot() {
        return rootView;
    }
    public static ShimmerBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is any other view type.
        ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) rootView;

        return new ShimmerBinding((ShimmerFrameLayout) rootView, shimmerFrameLayout);
    }
}
