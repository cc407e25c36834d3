package bindingadapters;

import android.view.View;

import androidx.databinding.BindingAdapter;

/**
 * Binding adapters for plain view state.
 */
public class ViewUtils {

    /**
     * Sets the view's selected state, which selector drawables and text colours follow.
     */
    @BindingAdapter("selected")
    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }
}
