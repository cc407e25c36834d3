/*
 * Wraps an inflated footer in a typed holder. inflate builds the view tree from
 * torvo_bex_course_footer and hands its root to bind. bind looks up footerContent under that root
 * and throws with the missing id's resource name when the view is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

/**
 * Binds torvo_bex_course_footer: footerContent under a LinearLayout root.
 */
public final class TorvoBexCourseFooterBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout footerContent;

  private TorvoBexCourseFooterBinding(LinearLayout rootView, LinearLayout footerContent) {
    this.rootView = rootView;
    this.footerContent = footerContent;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TorvoBexCourseFooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TorvoBexCourseFooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the parent only supplies layout params; attaching is
    // left to addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.torvo_bex_course_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TorvoBexCourseFooterBinding bind(View rootView) {
    int id;
    // A break leaves this block with id still naming the view that was not found, and the throw
    // below reports it.
    missingId: {
      id = R.id.footer_content;
      LinearLayout footerContent = ViewBindings.findChildViewById(rootView, id);
      if (footerContent == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws.
      return new TorvoBexCourseFooterBinding((LinearLayout) rootView, footerContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
