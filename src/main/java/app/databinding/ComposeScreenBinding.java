/*
 * Abstract data-binding base that holds a ConstraintLayout and a ComposeView. Its constructor
 * passes the binding component, root and local field count to ViewDataBinding, then stores both
 * views.
 */
package app.databinding;

import android.view.View;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ComposeScreenBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ComposeView composeView;

  protected ComposeScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.composeView = composeView;
  }
}
