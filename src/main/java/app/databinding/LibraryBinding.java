/*
 * Abstract data binding base for the library tab that holds its title, headers, action buttons,
 * tab strip, pager and container as final fields, so screen code can depend on this type rather
 * than on a concrete binding. A subclass finds the views and passes them to the constructor, which
 * only stores them; this class does no checking, inflating or rebinding. The count of local fields
 * goes straight to ViewDataBinding, which sizes its array of field observers from it.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Base binding of the library tab: its title, the two headers, the search, redeem, archive and
 * bookmarks buttons, and either the tabs with their pager or the single library container.
 */
public abstract class LibraryBinding extends androidx.databinding.ViewDataBinding {
    public final AppCompatTextView titleText;
    public final LinearLayout defaultHeader;
    public final LinearLayout libraryHeader;
    public final AppCompatImageButton searchButton;
    public final AppCompatImageButton redeemButton;
    public final AppCompatImageButton archiveButton;
    public final AppCompatImageButton bookmarksButton;
    public final LinearLayout tabsContainer;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final LinearLayout libraryContainer;

    /**
     * Arguments must arrive in this exact order. The two header LinearLayouts and the four image
     * buttons share types, so a swap still compiles but puts the wrong view in a field.
     */
    protected LibraryBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatTextView titleText
            , LinearLayout defaultHeader
            , LinearLayout libraryHeader
            , AppCompatImageButton searchButton
            , AppCompatImageButton redeemButton
            , AppCompatImageButton archiveButton
            , AppCompatImageButton bookmarksButton
            , LinearLayout tabsContainer
            , TabLayout tabLayout
            , ViewPager viewPager
            , LinearLayout libraryContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.defaultHeader = defaultHeader;
        this.libraryHeader = libraryHeader;
        this.searchButton = searchButton;
        this.redeemButton = redeemButton;
        this.archiveButton = archiveButton;
        this.bookmarksButton = bookmarksButton;
        this.tabsContainer = tabsContainer;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.libraryContainer = libraryContainer;
    }
}
