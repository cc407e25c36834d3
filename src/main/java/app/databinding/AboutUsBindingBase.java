/*
 * Holds the views of a data-binding layout as public final fields, all passed in by a generated
 * subclass through the constructor and fixed for the binding's life. The constructor first hands
 * the binding component, root view and count of observed fields to ViewDataBinding, then stores
 * each view in the field of the same name. The two divider rows are nested bindings of an included
 * layout, so their own views are reached through those fields. Screens read the fields directly
 * instead of looking views up by id.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Base for fragment_drawer: the user's name, the menu sections with their entries and dividers,
 * the social links, the app version and the switch-website button.
 */
public abstract class AboutUsBindingBase extends ViewDataBinding {
    /**
     * Every field is public and final, so callers can read the views but never reassign them once
     * construction ends.
     */
    public final MaterialButton btnSwitchWebsite;
    /**
     * Included rows are held as their own IncludedRowBinding, not as plain views.
     */
    public final IncludedRowBinding contactUsDivider;
    public final IncludedRowBinding faqDivider;
    public final AppCompatImageButton ibFacebook;
    public final AppCompatImageButton ibInsta;
    public final AppCompatImageButton ibLinkedin;
    public final AppCompatImageButton ibTwitter;
    public final AppCompatImageButton ibYoutube;
    public final LinearLayoutCompat llSectionFive;
    public final LinearLayoutCompat llSectionFour;
    public final LinearLayoutCompat llSectionOne;
    public final LinearLayoutCompat llSectionSeven;
    public final LinearLayoutCompat llSectionSix;
    public final LinearLayoutCompat llSectionThree;
    public final LinearLayoutCompat llSectionTwo;
    public final ProgressBar progressBar;
    public final AppCompatTextView txtAboutUs;
    public final AppCompatTextView txtBecomeAffiliate;
    public final AppCompatTextView txtBlog;
    public final AppCompatTextView txtChatWithKakao;
    public final AppCompatTextView txtChatWithUs;
    public final AppCompatTextView txtContactUs;
    public final AppCompatTextView txtCustomTab;
    public final AppCompatTextView txtFaq;
    public final AppCompatTextView txtName;
    public final AppCompatTextView txtRateUsOnPlayStore;
    public final AppCompatTextView txtVersion;

    /**
     * Arguments arrive in the same order as the fields, and each is stored as given with no null
     * check, so a null argument leaves its field null.
     */
    protected AboutUsBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , MaterialButton btnSwitchWebsite
            , IncludedRowBinding contactUsDivider
            , IncludedRowBinding faqDivider
            , AppCompatImageButton ibFacebook
            , AppCompatImageButton ibInsta
            , AppCompatImageButton ibLinkedin
            , AppCompatImageButton ibTwitter
            , AppCompatImageButton ibYoutube
            , LinearLayoutCompat llSectionFive
            , LinearLayoutCompat llSectionFour
            , LinearLayoutCompat llSectionOne
            , LinearLayoutCompat llSectionSeven
            , LinearLayoutCompat llSectionSix
            , LinearLayoutCompat llSectionThree
            , LinearLayoutCompat llSectionTwo
            , ProgressBar progressBar
            , AppCompatTextView txtAboutUs
            , AppCompatTextView txtBecomeAffiliate
            , AppCompatTextView txtBlog
            , AppCompatTextView txtChatWithKakao
            , AppCompatTextView txtChatWithUs
            , AppCompatTextView txtContactUs
            , AppCompatTextView txtCustomTab
            , AppCompatTextView txtFaq
            , AppCompatTextView txtName
            , AppCompatTextView txtRateUsOnPlayStore
            , AppCompatTextView txtVersion
    ) {
        // This call must come first. ViewDataBinding uses _localFieldCount to size its tracking of
        // observed variables, and the generated subclass passes the count for its layout.
        super(_bindingComponent, _root, _localFieldCount);
        // Plain one-to-one assignments; adding a view means adding a field, a constructor
        // parameter and an assignment here, all matching the generated subclass's call.
        this.btnSwitchWebsite = btnSwitchWebsite;
        this.contactUsDivider = contactUsDivider;
        this.faqDivider = faqDivider;
        this.ibFacebook = ibFacebook;
        this.ibInsta = ibInsta;
        this.ibLinkedin = ibLinkedin;
        this.ibTwitter = ibTwitter;
        this.ibYoutube = ibYoutube;
        this.llSectionFive = llSectionFive;
        this.llSectionFour = llSectionFour;
        this.llSectionOne = llSectionOne;
        this.llSectionSeven = llSectionSeven;
        this.llSectionSix = llSectionSix;
        this.llSectionThree = llSectionThree;
        this.llSectionTwo = llSectionTwo;
        this.progressBar = progressBar;
        this.txtAboutUs = txtAboutUs;
        this.txtBecomeAffiliate = txtBecomeAffiliate;
        this.txtBlog = txtBlog;
        this.txtChatWithKakao = txtChatWithKakao;
        this.txtChatWithUs = txtChatWithUs;
        this.txtContactUs = txtContactUs;
        this.txtCustomTab = txtCustomTab;
        this.txtFaq = txtFaq;
        this.txtName = txtName;
        this.txtRateUsOnPlayStore = txtRateUsOnPlayStore;
        this.txtVersion = txtVersion;
    }
}
