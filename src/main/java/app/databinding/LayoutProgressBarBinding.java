/*
 * View binding for a full-screen frame holding one progress bar; bind wraps a root that is already
 * inflated, and this class has no inflate method.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.witbox.courses.R;

/**
 * Binding for layout_progress_bar: a screen-wide frame holding one progress bar.
 */
public class LayoutProgressBarBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ProgressBar progressBar;

    private LayoutProgressBarBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutProgressBarBinding bind(@NonNull View rootView) {
        // The root must be a FrameLayout or the cast throws. The progress bar is stored exactly as
        // findViewById returns it for progress_bar.
        return new LayoutProgressBarBinding((FrameLayout) rootView,
                (ProgressBar) rootView.findViewById(R.id.progress_bar));
    }
}
