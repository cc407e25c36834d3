/*
 * Builds the side menu once per view. The labels come from localized texts, and each optional
 * entry is shown only when its organisation setting is non-empty. Clicks close the drawer first
 * and then ask the hosting HomeActivity to open the page, or start a screen directly for the
 * affiliate programme, in-app web pages and switching organisation. Settings are read when the
 * view is created, so the values captured by the listeners stay those of that moment.
 */
package com.galridex.reader.home.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import app.assessment.AppUtils
import app.databinding.AboutUsBindingBase
import app.fragments.BaseAppFragment
import com.galridex.reader.activity.LoginLogoutWebViewActivity
import com.galridex.reader.activity.SwitchOrgActivity
import com.galridex.reader.home.activities.AffiliateActivity
import com.galridex.reader.home.activities.HomeActivity
import com.witbox.courses.R

/**
 * The home screen's side menu: the user's name, the organisation's pages (blog, its own tab, about
 * us, FAQ, contact us, affiliate programme), chat with the organisation, rating the app, its social
 * pages, the app version and switching to another organisation's website. Entries whose setting is
 * empty are hidden.
 */
class DrawerFragment : BaseAppFragment() {

    private lateinit var binding: AboutUsBindingBase

    companion object {
        fun newInstance(): DrawerFragment = DrawerFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_drawer, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be hosted by HomeActivity; any other host throws ClassCastException
        // here, and close() makes the same cast.
        val home = requireActivity() as HomeActivity

        // A signed-out user sees the localized guest label instead of a name.
        binding.txtName.text = if (sessionUtility.isLoggedIn()) sessionUtility.getUserLabel()
        else applicationLevel.getLocalizedString(R.string.guest, "guest")
        binding.txtBlog.text = applicationLevel.getLocalizedString(R.string.blogs, "blogs")
        binding.txtAboutUs.text = applicationLevel.getLocalizedString(R.string.about_us, "about_us")
        binding.txtFaq.text = applicationLevel.getLocalizedString(R.string.faq, "faq")
        binding.txtContactUs.text = applicationLevel.getLocalizedString(R.string.contact_us, "contact_us")
        binding.txtBecomeAffiliate.text = applicationLevel.getLocalizedString(R.string.become_affiliate, "become_affiliate")
        binding.txtChatWithUs.text = applicationLevel.getLocalizedString(R.string.chat_with_us, "chat_with_us")
        binding.txtChatWithKakao.text = applicationLevel.getLocalizedString(R.string.chat_with_kakao, "chat_with_kakao")
        binding.txtRateUsOnPlayStore.text = applicationLevel.getLocalizedString(R.string.rate_us_on_play_store, "rate_us_on_play_store")
        binding.btnSwitchWebsite.text = applicationLevel.getLocalizedString(R.string.switch_website, "switch_website")
        // The version uses the app's own string resource with the version as its format argument,
        // not the backend lookup used for the other labels.
        binding.txtVersion.text = getString(R.string.version_label, AppUtils.getAppVersion())
        binding.progressBar.visibility = View.GONE

        binding.txtBlog.setOnClickListener { close(); home.openBlogs() }
        // Both the row's visibility and its click use this URL; the row's label comes from a
        // separate setting, customTabName.
        val customTab = sessionUtility.getOrgString("customTabUrl")
        showIf(binding.txtCustomTab, customTab)
        binding.txtCustomTab.text = sessionUtility.getOrgString("customTabName")
        // openInApp passes the URL to the web view screen as its "URL" extra.
        binding.txtCustomTab.setOnClickListener { close(); openInApp(customTab) }
        binding.txtAboutUs.setOnClickListener { close(); home.openAboutUs() }
        val faq = sessionUtility.getOrgString("faqUrl")
        showIf(binding.txtFaq, faq)
        binding.txtFaq.setOnClickListener { close(); openInApp(faq) }
        binding.txtContactUs.setOnClickListener { close(); home.openContactUs() }
        // This code never hides the affiliate entry; sign-in is checked by AffiliateActivity only
        // when the user tries to join.
        binding.txtBecomeAffiliate.setOnClickListener {
            close()
            startActivity(Intent(requireContext(), AffiliateActivity::class.java))
        }
        // Only visibility depends on the number; the number itself is not passed to openWhatsApp.
        showIf(binding.txtChatWithUs, sessionUtility.getOrgString("whatsappMobileNumber"))
        binding.txtChatWithUs.setOnClickListener { close(); home.openWhatsApp() }
        val kakao = sessionUtility.getOrgString("kakaoChannelId")
        showIf(binding.txtChatWithKakao, kakao)
        binding.txtChatWithKakao.setOnClickListener { close(); home.openKakaoChannel(kakao) }
        // Unlike the other entries, this click does not close the drawer before opening the store
        // page.
        binding.txtRateUsOnPlayStore.setOnClickListener { home.openPlayStore() }

        // Each social icon depends on its own key inside footerOptions; an icon whose key is empty
        // stays hidden.
        showIf(binding.ibFacebook, sessionUtility.getOrgNestedString("footerOptions", "fbPage"))
        showIf(binding.ibInsta, sessionUtility.getOrgNestedString("footerOptions", "instaPage"))
        showIf(binding.ibTwitter, sessionUtility.getOrgNestedString("footerOptions", "twitterPage"))
        showIf(binding.ibYoutube, sessionUtility.getOrgNestedString("footerOptions", "yPage"))
        showIf(binding.ibLinkedin, sessionUtility.getOrgNestedString("footerOptions", "linkedinPage"))
        binding.ibFacebook.setOnClickListener { close(); home.openFacebookPage() }
        binding.ibInsta.setOnClickListener { close(); home.openInstagramPage() }
        binding.ibTwitter.setOnClickListener { close(); home.openTwitterPage() }
        binding.ibYoutube.setOnClickListener { close(); home.openYouTubePage() }
        binding.ibLinkedin.setOnClickListener { close(); home.openLinkedInPage() }

        binding.btnSwitchWebsite.setOnClickListener {
            close()
            startActivity(Intent(requireContext(), SwitchOrgActivity::class.java))
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden entries take no space in the menu.
     */
    private fun showIf(view: View, setting: String) {
        view.visibility = if (setting.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun openInApp(url: String) {
        startActivity(Intent(requireContext(), LoginLogoutWebViewActivity::class.java).putExtra("URL", url))
    }

    /**
     * Closes toward the start edge, the same side that openDrawer opens from.
     */
    private fun close() {
        (requireActivity() as HomeActivity).binding.drawerLayout.closeDrawer(GravityCompat.START)
    }
}
