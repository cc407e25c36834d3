/*
 * View binding for a slider fragment layout. inflate builds the fragment_slider layout without
 * attaching it, adds it to the parent only when asked, and then calls bind. bind finds the
 * play-video and slider image views by id and throws if either is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

public final class SliderFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView ivPlayVideo;

  @NonNull
  public final AppCompatImageView ivSlider;

  private SliderFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivPlayVideo, @NonNull AppCompatImageView ivSlider) {
    this.rootView = rootView;
    this.ivPlayVideo = ivPlayVideo;
    this.ivSlider = ivSlider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root, which bind can cast to
    // FrameLayout, while the parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_slider, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SliderFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so after a break, id names the view that was not found.
    missingId: {
      id = R.id.iv_play_video;
      AppCompatImageView ivPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayVideo == null) {
        break missingId;
      }

      id = R.id.iv_slider;
      AppCompatImageView ivSlider = ViewBindings.findChildViewById(rootView, id);
      if (ivSlider == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new SliderFragmentBinding((FrameLayout) rootView, ivPlayVideo, ivSlider);
    }
    // The resource name of the missing id goes into the exception message in place of the raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
