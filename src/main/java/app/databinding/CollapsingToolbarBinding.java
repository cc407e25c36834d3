/*
 * Abstract data binding holding fifteen views of a screen built around a coordinator, an app bar
 * and a collapsing toolbar, with a pager, a search field, toolbar buttons and several frames. The
 * constructor only stores what a subclass passes in, so each field is set once and stays final.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CollapsingToolbarBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.appbar.AppBarLayout appBar;
    @NonNull
    public final android.widget.FrameLayout bottomFrame;
    @NonNull
    public final android.widget.FrameLayout contentFrame;
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    @NonNull
    public final com.google.android.material.card.MaterialCardView card;
    @NonNull
    public final com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton moreButton;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton navigationButton;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton actionButton;
    @NonNull
    public final androidx.viewpager.widget.ViewPager pager;
    @NonNull
    public final androidx.appcompat.widget.AppCompatAutoCompleteTextView searchField;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleText;
    @NonNull
    public final android.widget.FrameLayout toolbarFrame;
    @NonNull
    public final android.widget.FrameLayout topFrame;

    /**
     * Parameter order differs from field order, and types repeat: four FrameLayouts (topFrame,
     * bottomFrame, contentFrame, toolbarFrame) and three AppCompatImageButtons. Swapping two views
     * of one type still compiles but wires the wrong view, so subclasses must pass views in
     * exactly this order.
     */
    protected CollapsingToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatAutoCompleteTextView searchField
        , com.google.android.material.appbar.AppBarLayout appBar
        , com.google.android.material.card.MaterialCardView card
        , android.widget.FrameLayout topFrame
        , android.widget.FrameLayout bottomFrame
        , android.widget.FrameLayout contentFrame
        , androidx.appcompat.widget.AppCompatImageButton navigationButton
        , androidx.appcompat.widget.AppCompatImageButton actionButton
        , androidx.appcompat.widget.AppCompatImageButton moreButton
        , android.widget.FrameLayout toolbarFrame
        , androidx.coordinatorlayout.widget.CoordinatorLayout coordinator
        , androidx.viewpager.widget.ViewPager pager
        , com.google.android.material.appbar.CollapsingToolbarLayout collapsingToolbar
        , androidx.appcompat.widget.AppCompatTextView titleText
        , android.widget.LinearLayout contentLayout
    ) {
        // The base class gets the binding component, the root and the count of observed local
        // fields before any view field is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.searchField = searchField;
        this.appBar = appBar;
        this.card = card;
        this.topFrame = topFrame;
        this.bottomFrame = bottomFrame;
        this.contentFrame = contentFrame;
        this.navigationButton = navigationButton;
        this.actionButton = actionButton;
        this.moreButton = moreButton;
        this.toolbarFrame = toolbarFrame;
        this.coordinator = coordinator;
        this.pager = pager;
        this.collapsingToolbar = collapsingToolbar;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
    }

}
