/*
 * Abstract data binding that holds twenty views of a screen layout as final public fields, among
 * them frames, linear and relative layouts, text and image views, an edit field and a web view.
 * Subclasses find the views and pass them in, so the class does nothing beyond storing them.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ScreenLayoutBinding extends ViewDataBinding {

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cl;
    @NonNull
    public final android.widget.FrameLayout container;
    @NonNull
    public final android.widget.FrameLayout fl;
    @NonNull
    public final android.view.View overlay;
    @NonNull
    public final android.widget.LinearLayout bottomLayout;
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    @NonNull
    public final android.widget.TextView heading;
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    public final android.widget.EditText input;
    @NonNull
    public final android.widget.LinearLayout ll;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final android.widget.LinearLayout footerLayout;
    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    public final android.widget.ImageView badge;
    @NonNull
    public final android.widget.TextView caption;
    @NonNull
    public final android.widget.TextView label;
    @NonNull
    public final android.widget.RelativeLayout rl;
    @NonNull
    public final android.widget.TextView subheading;
    @NonNull
    public final android.webkit.WebView webView;

    /**
     * Parameter order differs from field order, and types repeat: five TextViews, three
     * ImageViews, four LinearLayouts, two FrameLayouts and two plain Views. Swapping two views of
     * one type still compiles but wires the wrong view, so subclasses must follow this order
     * exactly.
     */
    protected ScreenLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.RelativeLayout rl
        , android.widget.LinearLayout ll
        , android.widget.FrameLayout fl
        , android.widget.ImageView image
        , androidx.constraintlayout.widget.ConstraintLayout cl
        , android.widget.TextView title
        , android.view.View divider
        , android.widget.LinearLayout contentLayout
        , android.widget.EditText input
        , android.widget.TextView label
        , android.widget.TextView caption
        , android.widget.FrameLayout container
        , android.widget.LinearLayout bottomLayout
        , android.webkit.WebView webView
        , android.widget.ImageView icon
        , android.view.View overlay
        , android.widget.ImageView badge
        , android.widget.TextView heading
        , android.widget.TextView subheading
        , android.widget.LinearLayout footerLayout
    ) {
        // The base class receives the component, the root and the count of observed local fields
        // before any view field is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.rl = rl;
        this.ll = ll;
        this.fl = fl;
        this.image = image;
        this.cl = cl;
        this.title = title;
        this.divider = divider;
        this.contentLayout = contentLayout;
        this.input = input;
        this.label = label;
        this.caption = caption;
        this.container = container;
        this.bottomLayout = bottomLayout;
        this.webView = webView;
        this.icon = icon;
        this.overlay = overlay;
        this.badge = badge;
        this.heading = heading;
        this.subheading = subheading;
        this.footerLayout = footerLayout;
    }

}
