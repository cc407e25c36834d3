/*
 * Binds the course-modules screen without data binding. inflate creates the layout and hands the
 * root to bind. bind finds five required child views by id in a fixed order and fails on the first
 * one missing, so every instance holds non-null views. getRoot returns the LinearLayoutCompat root
 * that bind cast.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.witbox.courses.R;

public final class CourseModulesDetailBinding implements ViewBinding {
  private final LinearLayoutCompat rootView;

  public final AppCompatImageView back;

  public final MaterialCardView modulesCard;

  public final RecyclerView rvCourseToc;

  public final AppCompatImageView shareIcon;

  public final AppCompatTextView txtModulesLabel;

  private CourseModulesDetailBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView back, @NonNull MaterialCardView modulesCard,
      @NonNull RecyclerView rvCourseToc, @NonNull AppCompatImageView shareIcon,
      @NonNull AppCompatTextView txtModulesLabel) {
    this.rootView = rootView;
    this.back = back;
    this.modulesCard = modulesCard;
    this.rvCourseToc = rvCourseToc;
    this.shareIcon = shareIcon;
    this.txtModulesLabel = txtModulesLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseModulesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CourseModulesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view separately; with attachToParent true the
    // parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_course_modules_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseModulesDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each failed lookup breaks out with id still holding the id just tried, and later lookups are
    // skipped. For example, if rv_course_toc is missing, back and modules_card are found and the
    // message names rv_course_toc.
    missingId: {
      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.modules_card;
      MaterialCardView modulesCard = ViewBindings.findChildViewById(rootView, id);
      if (modulesCard == null) {
        break missingId;
      }

      id = R.id.rv_course_toc;
      RecyclerView rvCourseToc = ViewBindings.findChildViewById(rootView, id);
      if (rvCourseToc == null) {
        break missingId;
      }

      id = R.id.share_icon;
      AppCompatImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.txt_modules_label;
      AppCompatTextView txtModulesLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtModulesLabel == null) {
        break missingId;
      }

      // The root is cast without a lookup, so a root that is not a LinearLayoutCompat throws
      // ClassCastException here.
      return new CourseModulesDetailBinding((LinearLayoutCompat) rootView, back, modulesCard,
          rvCourseToc, shareIcon, txtModulesLabel);
    }
    // Turns the failing id into its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
