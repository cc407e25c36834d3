/*
 * Inflates activity_home and looks up each required child view once, exposing them as final
 * fields. inflate builds the view tree and hands it to bind. bind finds each view by id in turn
 * and either builds the binding or, at the first id not found, throws with that id's resource
 * name. The root itself serves as drawerLayout, so only the children are searched.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.witbox.courses.R;

/**
 * Binds activity_home: drawerLayout, mainContent, bottomNavigation, cartLayout, cartItemImage, secondCartItemImage, cartItemName, cartTotal, cartButton under a DrawerLayout root.
 */
public final class ActivityHomeBinding implements ViewBinding {
  private final DrawerLayout rootView;

  public final DrawerLayout drawerLayout;
  public final LinearLayout mainContent;
  public final BottomNavigationView bottomNavigation;
  public final LinearLayout cartLayout;
  public final AppCompatImageView cartItemImage;
  public final AppCompatImageView secondCartItemImage;
  public final AppCompatTextView cartItemName;
  public final AppCompatTextView cartTotal;
  public final MaterialButton cartButton;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private ActivityHomeBinding(DrawerLayout rootView, DrawerLayout drawerLayout, LinearLayout mainContent, BottomNavigationView bottomNavigation, LinearLayout cartLayout, AppCompatImageView cartItemImage, AppCompatImageView secondCartItemImage, AppCompatTextView cartItemName, AppCompatTextView cartTotal, MaterialButton cartButton) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.mainContent = mainContent;
    this.bottomNavigation = bottomNavigation;
    this.cartLayout = cartLayout;
    this.cartItemImage = cartItemImage;
    this.secondCartItemImage = secondCartItemImage;
    this.cartItemName = cartItemName;
    this.cartTotal = cartTotal;
    this.cartButton = cartButton;
  }

  @Override
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout params from the XML are not applied until the
   * view is added somewhere.
   */
  public static ActivityHomeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, so the parent still supplies layout params,
    // then adds the view by hand. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityHomeBinding bind(View rootView) {
    int id;
    // Each missing view breaks out of this labelled block with id still holding the id that
    // failed, so the error names the exact view.
    missingId: {
      id = R.id.main_content;
      // Searches only the root's descendants for this id.
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.cart_layout;
      LinearLayout cartLayout = ViewBindings.findChildViewById(rootView, id);
      if (cartLayout == null) {
        break missingId;
      }

      id = R.id.cart_item_image;
      AppCompatImageView cartItemImage = ViewBindings.findChildViewById(rootView, id);
      if (cartItemImage == null) {
        break missingId;
      }

      id = R.id.second_cart_item_image;
      AppCompatImageView secondCartItemImage = ViewBindings.findChildViewById(rootView, id);
      if (secondCartItemImage == null) {
        break missingId;
      }

      id = R.id.cart_item_name;
      AppCompatTextView cartItemName = ViewBindings.findChildViewById(rootView, id);
      if (cartItemName == null) {
        break missingId;
      }

      id = R.id.cart_total;
      AppCompatTextView cartTotal = ViewBindings.findChildViewById(rootView, id);
      if (cartTotal == null) {
        break missingId;
      }

      id = R.id.cart_button;
      MaterialButton cartButton = ViewBindings.findChildViewById(rootView, id);
      if (cartButton == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as the drawerLayout field. The cast throws if
      // the layout's root is not a DrawerLayout.
      return new ActivityHomeBinding((DrawerLayout) rootView, (DrawerLayout) rootView, mainContent, bottomNavigation, cartLayout, cartItemImage, secondCartItemImage, cartItemName, cartTotal, cartButton);
    }
    // Reached only through a break, with id still set to the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
