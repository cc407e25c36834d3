/*
 * Hosts the app's main screen. A bottom navigation bar switches among home, library, community and
 * account fragments that share one container, while a drawer fragment sits in a separate frame.
 * Each tab opener records the tab in a short history, hides every non-drawer fragment, and then
 * either shows the tab's cached fragment or adds a new one. onBackPressed walks that history
 * backwards. onCreate reads the scenes key and wires navigation before switchScreen routes by the
 * GO_TO_TAB extra, and onNewIntent repeats that routing. The Play in-app update flow starts from
 * onCreate and onResume and reports back through onActivityResult.
 */
package com.galridex.reader.home.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider

import audiorooms.AudioRoomsFeature

import chat.ChatAnalytics
import chat.ChatUnreadNotifier
import chat.ProgressLoader

import chatclient.ChatClient

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.community.activities.AudioRoomsActivity
import com.community.activities.MessageActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.activity.LoginLogoutWebViewActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.fragments.ReferNEarnActivity
import com.galridex.reader.home.fragments.BaseHomeFragment
import app.fragments.CommunityFragment
import com.galridex.reader.home.fragments.DrawerFragment
import activespeaker.ActiveSpeakerFragment
import app.fragments.LibraryFragment
import com.galridex.reader.home.fragments.MarketingConsentDialog
import com.galridex.reader.home.fragments.NotificationPromptDialog
import com.galridex.reader.home.fragments.StoreFragment
import com.galridex.reader.home.fragments.StoreFragmentOld
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.witbox.courses.R

import databinding.ActivityHomeBinding

import java.util.Date

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import listeners.RefreshListener

import app.reader.api.ApiError

import screens.AccountFragment
import screens.CommunityWebFragment
import screens.TermsOfUseDialog

import tabs.HomeTab

import app.assessment.AnalyticsHelper
import app.assessment.AppUtils
import app.assessment.Dimens
import utility.CartDbHelper
import utility.CartNavigator
import app.assessment.IntentKeys
import utility.LoginPromptHelper
import app.assessment.CourseCallbacks
import utility.MembershipHelper
import utility.NotificationRouter
import utility.PendingState
import utility.Utility

import app.viewmodels.HomeViewModel

/**
 * Implements RefreshListener, whose markRefreshRequired callback sets the flag that stops
 * revertCommunityTab from leaving the community tab.
 */
class HomeActivity :
    BaseActivity(),
    RefreshListener {
    private var drawerFragment: DrawerFragment? = null
    /**
     * Cached home fragment, reused for as long as it stays added. Whether it is a StoreFragment or
     * a StoreFragmentOld is decided by isNewStoreEnabled at the moment it is first created.
     */
    private var homeFragment: BaseHomeFragment? = null
    private var libraryFragment: LibraryFragment? = null
    private var communityFragment: CommunityFragment? = null
    private var accountFragment: AccountFragment? = null
    /**
     * Set to false once switchScreen has routed to COMMUNITY. After that, later routing falls back
     * to STORE, which just leaves the home tab selected.
     */
    private var goToTabAllowed = true
    /**
     * Marks the first back press on the exit screen. A second press before the 2000 ms reset
     * posted in onBackPressed finishes the activity.
     */
    private var backPressedOnce = false
    /**
     * Stored only when the update is mandatory or force update is on. While it is null,
     * onActivityResult logs a null staleness value.
     */
    var appUpdateInfo: AppUpdateInfo? = null
    /**
     * Either the org "scenesKey" string or empty. A non-empty key routes the community tab through
     * the scene web flow instead of chat screens. It is lateinit, so onCreate must assign it
     * before setupNavigation's listener or switchScreen reads it.
     */
    private lateinit var sceneKey: String
    /**
     * True only when the org "primaryFieldPhone" string reads "true", ignoring case.
     * checkProfileCompletion uses it to skip phone verification for some numbers.
     */
    private var isPrimaryPhone = false
    private var refreshRequired = false
    /**
     * A link taken from the intent extras in scene mode. The scene URL observer appends it as
     * redirect_uri and then sets it to null, so a later scene fetch opens the plain URL.
     */
    private var pendingLink: String? = ""
    /**
     * Kept so that onDestroy can pass the same listener instance back to stopObserving.
     */
    private var chatBadgeListener: ChatClient.UnreadListener? = null

    private var isSignUp = false

    /**
     * Runs from onResume. When community screens opened as separate activities return, the bar
     * still shows community, so this reselects previousTab. It does nothing in scene mode or after
     * a refresh request, because there the community tab is a fragment inside this activity.
     */
    private fun revertCommunityTab() {
        // isCommunityAccessible also hides the community badge as a side effect whenever this
        // branch is reached.
        if (currentTab == communityTab && isCommunityAccessible()) {
            if (refreshRequired || sceneKey.isNotEmpty()) return

            currentTab = previousTab
            selectCurrentTabItem()
        }
    }

    /**
     * Runs before setupNavigation, which may remove the community item, so findItem still finds
     * all four items here.
     */
    private fun initNavTitles() {
        try {
            binding.bottomNavigation.menu.findItem(R.id.home).title =
                appConfig.getLocalizedString(R.string.home, "home")
            binding.bottomNavigation.menu.findItem(R.id.library).title =
                appConfig.getLocalizedString(R.string.library, "library")
            binding.bottomNavigation.menu.findItem(R.id.community).title =
                appConfig.getLocalizedString(R.string.community, "community")
            binding.bottomNavigation.menu.findItem(R.id.account).title =
                appConfig.getLocalizedString(R.string.account, "account")
        } catch (e: Exception) {
            // the menu keeps its default titles
        }
    }

    private val tag = "HomeActivity"
    lateinit var binding: ActivityHomeBinding

    /**
     * These names serve as values for currentTab, as fragment back-stack names and as entries in
     * fragmentsBackstackList.
     */
    private val homeTab = "home"
    private val libraryTab = "library"
    private val communityTab = "community"
    private val accountTab = "account"

    /**
     * Tab history with the newest tab last, capped at four entries by pushTabToBackStack and
     * popped by onBackPressed.
     */
    private val fragmentsBackstackList = arrayListOf<String>()

    /**
     * Tab to fall back to when a login prompt blocks the tab that was just chosen.
     */
    private var previousTab = "home"
    private var currentTab = "home"
    /**
     * Tab positions 1 to 4 are reported to analytics next to the tab names.
     */
    private var currentTabPosition = 1

    /**
     * Replaced by the Play update priority once update info arrives, and passed to
     * isUpdateMandatory both here and in onActivityResult.
     */
    var appUpdatePriority = 1
    /**
     * Request code that onActivityResult matches to recognise results from the update flow.
     */
    val updateRequestCode = 119

    /**
     * setSelectedItemId goes through the listener installed in setupNavigation, so the matching
     * open method runs and the tab fields update just as they would for a tap.
     */
    private fun selectCurrentTabItem() {
        when (currentTab) {
            homeTab -> binding.bottomNavigation.setSelectedItemId(R.id.home)
            libraryTab -> binding.bottomNavigation.setSelectedItemId(R.id.library)
            communityTab -> binding.bottomNavigation.setSelectedItemId(R.id.community)
            accountTab -> binding.bottomNavigation.setSelectedItemId(R.id.account)
        }
    }

    /**
     * Installs the tab listener, the cart bar clicks and the optional removal of the community
     * item. Returning true from the listener makes the bar show the item as selected.
     */
    private fun setupNavigation() {
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home -> {
                    // Analytics logging comes before the field updates so it can record the tab
                    // being left and that tab's position.
                    AnalyticsHelper.logTabSwitch(homeTab, currentTab, 1, currentTabPosition)
                    previousTab = currentTab
                    currentTab = homeTab
                    currentTabPosition = 1
                    openHomeTab()
                    true
                }
                R.id.library -> {
                    AnalyticsHelper.logTabSwitch(libraryTab, currentTab, 2, currentTabPosition)
                    previousTab = currentTab
                    currentTab = libraryTab
                    currentTabPosition = 2
                    openLibraryTab()
                    true
                }
                R.id.community -> {
                    // In scene mode the switch happens at once and skips the community analytics
                    // event.
                    if (sceneKey.isNotEmpty()) {
                        previousTab = currentTab
                        currentTab = communityTab
                        currentTabPosition = 3
                        openCommunityScreen()
                    } else {
                        // Otherwise the switch runs 250 ms later. The listener still returns true
                        // right away, so the item is highlighted first, and openCommunityTab may
                        // send the user back to previousTab if a login prompt appears.
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                AnalyticsHelper.logCommunityTabSwitch(
                                    communityTab,
                                    currentTab,
                                    3,
                                    currentTabPosition,
                                    mSessionUtility.isChatEnabled()
                                )
                                previousTab = currentTab
                                currentTab = communityTab
                                currentTabPosition = 3
                                openCommunityTab()
                            },
                            250
                        )
                    }

                    true
                }
                R.id.account -> {
                    AnalyticsHelper.logTabSwitch(accountTab, currentTab, 4, currentTabPosition)
                    previousTab = currentTab
                    currentTab = accountTab
                    currentTabPosition = 4

                    openAccountTab()
                    true
                }
                else -> {
                    // Unknown ids return false, which leaves the current selection unchanged.
                    return@setOnItemSelectedListener false
                }
            }
        }

        // keeps taps on the cart bar from reaching the views below it
        binding.cartLayout.setOnClickListener { }

        binding.cartButton.setOnClickListener {
            CartNavigator.openCart(this)
        }

        // Removes the community item only when the discussion feature, chat and
        // community-chat-only are all off.
        if (!mSessionUtility.isFeatureEnabled("discussion") &&
            !mSessionUtility.isChatEnabled() && !mSessionUtility.isCommunityChatOnly()
        ) {
            binding.bottomNavigation.menu.removeItem(R.id.community)
        }
    }

    /**
     * Routes to a tab or screen based on the GO_TO_TAB extra. Launching on Dispatchers.Main posts
     * the body to the main looper, so it runs after the calling lifecycle method has returned.
     */
    private fun switchScreen() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(0)
            // The value must exactly match a HomeTab constant name, because HomeTab.valueOf throws
            // for any other string. A missing extra means STORE.
            var goToTab: String = intent.getStringExtra("GO_TO_TAB") ?: "STORE"
            // When the store is disabled, LIBRARY is used whatever the extra says.
            if (!mSessionUtility.isStoreEnabled()) {
                goToTab = "LIBRARY"
            }
            // Community-only apps hide home and library and land on either community or account.
            if (mSessionUtility.getBoolean("communityOnlyApp", false)) {
                val bundle = intent.extras
                bundle?.let {
                    if (sceneKey.isNotEmpty()) {
                        pendingLink = it.getString("link", null)
                    }
                }
                binding.bottomNavigation.menu.findItem(R.id.home).isVisible = false
                binding.bottomNavigation.menu.findItem(R.id.library).isVisible = false

                if (HomeTab.valueOf(goToTab) == HomeTab.COMMUNITY ||
                    HomeTab.valueOf(
                            goToTab
                        ) == HomeTab.COMMUNITY_CHAT
                ) {
                    // Without a scene key, account becomes the highlighted item while
                    // openCommunityByScene opens community through openCommunityTab. With a key,
                    // the community item is selected instead.
                    if (sceneKey.isEmpty()) {
                        binding.bottomNavigation.setSelectedItemId(R.id.account)
                    } else {
                        binding.bottomNavigation.setSelectedItemId(R.id.community)
                    }
                    openCommunityByScene()
                } else {
                    binding.bottomNavigation.setSelectedItemId(R.id.account)
                    openAccountTab()
                }
            } else {
                // Selecting home first opens the home tab through the listener. The branches below
                // may then select another tab or launch a screen on top.
                binding.bottomNavigation.setSelectedItemId(R.id.home)
                val selectedTab = if (goToTabAllowed) {
                    goToTab
                } else {
                    "STORE"
                }
                when (HomeTab.valueOf(selectedTab)) {
                    HomeTab.ABOUT -> {
                        openAboutUs()
                    }
                    HomeTab.BLOGS -> {
                        openBlogs()
                    }
                    HomeTab.LIBRARY -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.library)
                        // A sub-tab extra stacks an ActiveSpeakerFragment over the library,
                        // recorded under the library back-stack name.
                        intent.getStringExtra("GO_TO_SUB_TAB")?.let {
                            supportFragmentManager.beginTransaction().addToBackStack(libraryTab)
                                .add(R.id.frame_container, ActiveSpeakerFragment.newInstance(it)).commit()
                        }
                    }
                    HomeTab.HELP -> {
                        openContactUs()
                    }
                    HomeTab.FACEBOOK -> {
                        openFacebookPage()
                    }
                    HomeTab.INSTAGRAM -> {
                        openInstagramPage()
                    }
                    HomeTab.TWITTER -> {
                        openTwitterPage()
                    }
                    HomeTab.COMMUNITY -> {
                        // From here on, later calls to switchScreen route as STORE.
                        goToTabAllowed = false
                        if (sceneKey.isEmpty()) {
                            // With no scene key and chat enabled, MessageActivity opens and the
                            // routing returns without selecting the community item.
                            if (mSessionUtility.isChatEnabled()) {
                                val messageIntent =
                                    Intent(this@HomeActivity, MessageActivity::class.java)
                                startActivity(messageIntent)
                                return@launch
                            }
                        } else {
                            openCommunityScreen()
                        }
                        binding.bottomNavigation.setSelectedItemId(R.id.community)
                    }
                    HomeTab.COMMUNITY_CHAT -> {
                        val bundle = intent.extras
                        bundle?.let {
                            // In scene mode the link is kept for the scene URL observer, and
                            // selecting community starts the fetch through the listener.
                            if (sceneKey.isNotEmpty()) {
                                pendingLink = it.getString("link", null)
                                binding.bottomNavigation.setSelectedItemId(R.id.community)
                                return@launch
                            }
                            // Otherwise NotificationRouter may drop the extras, or it may supply
                            // the intent to launch. Nothing happens when the intent has no extras.
                            val ignore = NotificationRouter.shouldIgnore(it)
                            if (ignore) return@launch
                            startActivity(NotificationRouter.getLaunchIntent(this@HomeActivity, it))
                        }
                    }
                    HomeTab.ORDER_DETAILS -> {
                        // Extras are non-null on this path, because reaching ORDER_DETAILS
                        // requires the GO_TO_TAB extra itself. All extras are forwarded, GO_TO_TAB
                        // included.
                        val orderDetailsIntent =
                            Intent(this@HomeActivity, OrderDetailsActivity::class.java)
                                .putExtra("is_login", true).putExtras(intent.extras!!)
                        startActivity(orderDetailsIntent)
                    }
                    HomeTab.AFFILIATE -> {
                        val activity = Intent(this@HomeActivity, AffiliateActivity::class.java)
                        startActivity(activity)
                    }
                    HomeTab.REFERRERS -> {
                        val activity = Intent(this@HomeActivity, ReferNEarnActivity::class.java)
                        startActivity(activity)
                    }
                    HomeTab.LOGOUT -> {
                        AppUtils.logoutUser(this@HomeActivity)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Shows TermsOfUseDialog when the config value for the key is greater than the user's value.
     * For example, config 3 and user 2 shows it, while config 2 and user 2 does not. Users who are
     * not logged in are skipped.
     */
    private fun checkTermsOfUse() {
        if (mSessionUtility.isLoggedIn()) {
            val role = mSessionUtility.getUserField("role")

            // Users with the "course-admin" role are checked against a separate key.
            val termsOfUseKey = if (role != "course-admin") {
                "termsOfUseVersion"
            } else {
                "graphyTermsOfUseVersion"
            }

            val acceptedVersion = mSessionUtility.getConfigInt(termsOfUseKey, 0)
            val termsOfUseVersion = mSessionUtility.getUserInt(termsOfUseKey, 0)

            // When both values are 0, nothing is shown.
            if (termsOfUseVersion == 0 && acceptedVersion == 0) {
                return
            }

            return if (acceptedVersion > termsOfUseVersion) TermsOfUseDialog().show(supportFragmentManager, "")
            else Unit
        }
        return
    }

    /**
     * Opens the org "msgAfterLogin" URL 1500 ms later, and only when all three conditions hold:
     * the user is logged in, the screen came from login or register, and the feature is enabled.
     */
    fun showMessageAfterLogin() {
        if (mSessionUtility.isLoggedIn() &&
            intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false) &&
            mSessionUtility.isFeatureEnabled("showMsgAfterLogin")
        ) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    openLoginLogoutWebView(mSessionUtility.getOrgString("msgAfterLogin"))
                },
                1500
            )
        }
    }

    private fun openLoginLogoutWebView(url: String) {
        // The delayed open is dropped if the activity is finishing by the time the post runs.
        if (!isFinishing) {
            val webViewIntent = Intent(this, LoginLogoutWebViewActivity::class.java)
            webViewIntent.putExtra("URL", url)
            webViewIntent.putExtra("is_login", true)
            startActivity(webViewIntent)
        }
    }

    /**
     * Handles a social sign-up once per session, as guarded by isSignUpHandled. It maps the
     * "group" extra to a login type: "google" comes from AnalyticsHelper, "fb" and "kakao" map to
     * fixed names, and anything else, including a missing extra, gives null.
     */
    private fun handleSignUpFlow() {
        if (intent.getBooleanExtra("IS_SIGN_UP", false))
            isSignUp = true
        if (intent.getBooleanExtra("IS_SIGN_UP", false) && intent.getBooleanExtra(
                "IS_SOCIAL_LOGIN",
                false
            )
        ) {
            if (!mSessionUtility.isSignUpHandled()) {
                Utility.onSocialSignUp(this@HomeActivity)
                val group = intent.getStringExtra("group")
                val loginType = when {
                    group.equals("google") -> {
                        AnalyticsHelper.getGoogleLoginMethod()
                    }
                    group.equals("fb") -> {
                        "facebook"
                    }
                    group.equals("kakao") -> {
                        "kakao"
                    }
                    else -> null
                }
                // When marketing consent is required, the dialog receives the login type and
                // referral code. Otherwise the sign-up is logged right here with the flag set to
                // false.
                if (mSessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                    val marketingConsentFragment = MarketingConsentDialog(
                        loginType,
                        intent.getStringExtra("REFERRAL_CODE")
                    )
                    marketingConsentFragment.show(supportFragmentManager, marketingConsentFragment.tag)
                } else {
                    AnalyticsHelper.logSignUp(
                        loginType,
                        intent.getStringExtra("REFERRAL_CODE"),
                        false
                    )
                }
            }
        }
    }

    /**
     * Opens the first unmet requirement in this order: incomplete profile, then email
     * verification, then phone verification. Only one screen opens per call. It runs after the
     * library tab is shown.
     */
    private fun checkProfileCompletion() {
        val phoneNumber = mSessionUtility.getUserField("phone")

        val intent = if (!Utility.isProfileComplete(this)) {
            Intent(this, CustomFieldsActivity::class.java)
                .putExtra("IS_PART_OF_COURSES", true)
        } else if (mSessionUtility.isFeatureEnabled("userEmailVerify") &&
            !mSessionUtility.getUserBoolean("emailVerified")
        ) {
            Intent(this, EmailPhoneLoginActivity::class.java)
                .putExtra("IS_VERIFY_EMAIL", true)
        } else if (mSessionUtility.isFeatureEnabled("userMobileVerify") &&
            !mSessionUtility.getUserBoolean("phoneVerified")
        ) {
            // In primary-phone mode, a number that does not start with the "+91" prefix skips the
            // phone verification prompt and opens nothing.
            if (isPrimaryPhone) {
                if (!phoneNumber.startsWith("+91")) {
                    return
                }
            }
            Intent(this, EmailPhoneLoginActivity::class.java)
                .putExtra("IS_VERIFY_PHONE", true)
        } else return
        startActivity(intent)
    }

    /**
     * Resolves a pending membership. If one is already active the pending one is discarded.
     * Otherwise the membership is loaded and applied, and the pending value is cleared on both
     * success and error.
     */
    private fun checkMembership() {
        if (PendingState.getPendingMembership() != null) {
            if (mSessionUtility.hasActiveMembership()) {
                PendingState.setPendingMembership(null)
            } else {
                CourseCallbacks.loadMembership(
                    object : CourseCallbacks.MembershipCallback {
                        override fun onError(error: ApiError?) {
                            PendingState.setPendingMembership(null)
                        }

                        override fun onSuccess(membershipModel: MembershipModel) {
                            // The pending membership is read again when the callback runs, not
                            // captured when the load starts.
                            MembershipHelper.applyMembership(
                                this@HomeActivity,
                                mSessionUtility,
                                PendingState.getPendingMembership(),
                                membershipModel,
                                null
                            )
                            PendingState.setPendingMembership(null)
                        }
                    }
                )
            }
        }
    }

    /**
     * The unread listener toggles the community badge. The instance is saved so it can be
     * unregistered later.
     */
    private fun observeChatBadge() {
        ChatUnreadNotifier.observeUnread(
            object : ChatClient.UnreadListener {
                override fun onUnreadChanged(hasUnread: Boolean) {
                    setCommunityBadgeVisible(hasUnread)
                }
            }.also { chatBadgeListener = it }
        )
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the notifier no longer calls into this activity.
        chatBadgeListener?.let { ChatUnreadNotifier.stopObserving(it) }
        super.onDestroy()
    }

    /**
     * getOrCreateBadge creates the badge even when hiding it. The red background is set only when
     * the badge is shown.
     */
    private fun setCommunityBadgeVisible(visible: Boolean) {
        if (visible) {
            binding.bottomNavigation.getOrCreateBadge(R.id.community).backgroundColor =
                resources.getColor(R.color.red)
            binding.bottomNavigation.getOrCreateBadge(R.id.community).setVisible(true)
        } else {
            binding.bottomNavigation.getOrCreateBadge(R.id.community).setVisible(false)
        }
    }

    /**
     * Community opens as a separate activity when the app is community-chat-only, or when chat is
     * enabled and the user is a chat member or admin.
     */
    private fun isCommunityAccessible(): Boolean {
        setCommunityBadgeVisible(false)

        return if (mSessionUtility.isCommunityChatOnly()) {
            true
        } else if (mSessionUtility.isChatEnabled() && (
                mSessionUtility.isChatMember() || mSessionUtility.isChatAdmin()
                )
        ) {
            true
        } else false
    }

    private fun openCommunityTab() {
        // When a login prompt is shown, the bar goes back to previousTab after 100 ms instead of
        // opening community.
        if (LoginPromptHelper.showLoginPromptIfRequired(
                this, "COMMUNITY", appConfig.getLocalizedString(
                    R.string.login_discussion_alert,
                    "login_discussion_alert"
                ), "community"
            )
        ) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    currentTab = previousTab
                    selectCurrentTabItem()
                },
                100
            )
        } else {
            if (isCommunityAccessible()) {
                // The audio rooms check comes first, so it wins even in a community-chat-only app.
                val goto = if (AudioRoomsFeature.isEnabled()) {
                    Intent(this, AudioRoomsActivity::class.java)
                } else if (mSessionUtility.isCommunityChatOnly()) {
                    // The chat-only path starts its own activity with a quick bottom-in animation
                    // and logs the club-open event, then returns early.
                    startActivity(Intent(this, MessageActivity::class.java))
                    overridePendingTransition(R.anim.bottom_in_quick, R.anim.nothing)
                    ChatAnalytics.logEvent("bottom_bar", "Open club")
                    return
                } else {
                    Intent(this, CommunityActivity::class.java)
                }
                startActivity(goto)
            } else {
                // Users without chat access get the in-activity CommunityFragment instead.
                pushTabToBackStack(communityTab)
                clearFragmentsExceptDrawer()
                var transaction =
                    supportFragmentManager.beginTransaction()

                // The let block always yields Unit, so the run branch executes only when
                // communityFragment is null. A fragment that is not added is replaced by a new
                // instance added on a fresh transaction.
                communityFragment?.let {
                    if (it.isAdded) {
                        transaction = transaction.show(it)
                        return@let
                    }
                    Log.d(tag, "loadCommunityFragment: ")
                    communityFragment = CommunityFragment.newInstance()
                    transaction = supportFragmentManager.beginTransaction().addToBackStack(communityTab)
                        .add(
                            R.id.frame_container,
                            communityFragment!!
                        )
                } ?: run {
                    Log.d(tag, "loadCommunityFragment: ")
                    communityFragment = CommunityFragment.newInstance()
                    transaction = supportFragmentManager.beginTransaction().addToBackStack(communityTab)
                        .add(
                            R.id.frame_container,
                            communityFragment!!
                        )
                }
                transaction.commit()
            }
        }
    }

    private fun setupDrawer() {
        drawerFragment = DrawerFragment.newInstance()
        // The drawer lives in frame_drawer, and clearFragmentsExceptDrawer never hides a
        // DrawerFragment.
        supportFragmentManager.beginTransaction().replace(
            R.id.frame_drawer,
            DrawerFragment.newInstance()
        ).commit()
    }

    /**
     * Shows the cached home fragment if it is added. A StoreFragmentOld also refreshes its layout
     * on that path. Otherwise a new store fragment is added under the home back-stack name.
     */
    private fun openHomeTab() {
        clearFragmentsExceptDrawer()
        pushTabToBackStack(homeTab)

        var transaction =
            supportFragmentManager.beginTransaction()

        homeFragment?.let {
            if (it.isAdded) {
                transaction = transaction.show(it)
                // This commits on its own and returns, so the final commit below runs only for a
                // new fragment.
                transaction.commit()
                if (it is StoreFragmentOld) {
                    it.refreshLayout()
                }
                return
            }
            Log.d(tag, "loadHomeFragment: ")
            homeFragment = if (mSessionUtility.isNewStoreEnabled()) {
                StoreFragment.newInstance()
            } else {
                StoreFragmentOld.newInstance()
            }
            transaction = supportFragmentManager.beginTransaction().addToBackStack(homeTab)
                .add(R.id.frame_container, homeFragment!!)
        } ?: run {
            Log.d(tag, "loadHomeFragment: ")
            homeFragment = if (mSessionUtility.isNewStoreEnabled()) {
                StoreFragment.newInstance()
            } else {
                StoreFragmentOld.newInstance()
            }
            transaction = supportFragmentManager.beginTransaction().addToBackStack(homeTab)
                .add(R.id.frame_container, homeFragment!!)
        }
        transaction.commit()
    }

    /**
     * Same show-or-add pattern as the home tab, behind a login prompt that reverts the selection
     * after 100 ms. Once the library is shown, checkProfileCompletion may start another screen.
     */
    private fun openLibraryTab() = if (LoginPromptHelper.showLoginPromptIfRequired(
            this,
            "LIBRARY",
            appConfig.getLocalizedString(R.string.login_my_library_alert, "login_my_library_alert")
        )
    ) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                currentTab = previousTab
                selectCurrentTabItem()
            },
            100
        )
    } else {
        pushTabToBackStack(libraryTab)
        clearFragmentsExceptDrawer()
        var transaction =
            supportFragmentManager.beginTransaction()

        libraryFragment?.let {
            if (it.isAdded) {
                transaction = transaction.show(it)
                return@let
            }
            Log.d(tag, "loadLibraryFragment: ")
            libraryFragment =
                LibraryFragment.newInstance()
            transaction = supportFragmentManager.beginTransaction().addToBackStack(libraryTab)
                .add(R.id.frame_container, libraryFragment!!)
        } ?: run {
            Log.d(tag, "loadLibraryFragment: ")
            libraryFragment =
                LibraryFragment.newInstance()
            transaction = supportFragmentManager.beginTransaction().addToBackStack(libraryTab)
                .add(R.id.frame_container, libraryFragment!!)
        }
        transaction.commit()

        checkProfileCompletion()
    }

    /**
     * Account needs no login prompt. An added fragment is shown, and otherwise a new
     * AccountFragment is added.
     */
    private fun openAccountTab() {
        pushTabToBackStack(accountTab)
        clearFragmentsExceptDrawer()
        var transaction =
            supportFragmentManager.beginTransaction()

        if (accountFragment?.isAdded == true) {
            transaction = transaction.show(accountFragment!!)
            transaction.commit()
            return
        }

        accountFragment =
            AccountFragment.newInstance()
        transaction = supportFragmentManager.beginTransaction().addToBackStack(accountTab)
            .add(R.id.frame_container, accountFragment!!)
        transaction.commit()
    }

    /**
     * Scene-mode community. After the login check it shows a loader and asks the view model for
     * the scene URL. The observer in observeViewModel hides the loader and opens the web fragment.
     */
    private fun openCommunityScreen() = if (LoginPromptHelper.showLoginPromptIfRequired(
            this, "COMMUNITY", appConfig.getLocalizedString(
                R.string.login_discussion_alert,
                "login_discussion_alert"
            ), "community"
        )
    ) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                currentTab = previousTab
                selectCurrentTabItem()
            },
            100
        )
    } else {
        ProgressLoader.show(this@HomeActivity)
        homeViewModel.fetchSceneUrl()
    }

    /**
     * Uses replace rather than add, which takes out the fragments currently in frame_container
     * instead of hiding them as the other openers do.
     */
    private fun openWebFragment(url: String) {
        pushTabToBackStack(communityTab)
        clearFragmentsExceptDrawer()
        val fragment =
            CommunityWebFragment()
        val data = Bundle().apply { putString("URL", url) }
        fragment.arguments = data
        supportFragmentManager
            .beginTransaction().addToBackStack(communityTab).replace(R.id.frame_container, fragment).commit()
    }

    /**
     * Both observers are bound to this activity's lifecycle, and each hides the loader whenever a
     * value arrives.
     */
    private fun observeViewModel() {
        homeViewModel.getSceneUrl().observe(
            this,
            {
                ProgressLoader.hide()
                if (!it.isNullOrEmpty()) {
                    var screenUrl = it
                    if (!pendingLink.isNullOrEmpty()) {
                        // For a scene URL S and a pending link L, the result is S&redirect_uri=L,
                        // with the link inserted as is.
                        screenUrl = "$it&redirect_uri=$pendingLink"
                    }
                    openWebFragment(screenUrl)
                    pendingLink = null
                }
            }
        )

        homeViewModel.getCommunityToken().observe(
            this,
            {
                ProgressLoader.hide()
                if (!it.isNullOrEmpty())
                    // Empty tokens are ignored. Any other value is stored in PendingState.
                    PendingState.setCommunityToken(it)
            }
        )
    }

    private fun resetBackPressed() {
        backPressedOnce = false
    }

    /**
     * A non-empty scene key goes to the web scene. Otherwise the chat or fragment path in
     * openCommunityTab is used.
     */
    private fun openCommunityByScene() {
        if (sceneKey.isNotEmpty()) {
            openCommunityScreen()
        } else {
            openCommunityTab()
        }
    }

    fun openKakaoChannel(kakaoChannelId: String) {
        // Builds a web URL with the channel id as a path segment and opens it in a new task.
        val openKakaoLink = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://pf.kakao.com/$kakaoChannelId/chat")
        )
        openKakaoLink.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(openKakaoLink)
    }

    fun openWhatsApp() {
        // The org phone number and default message are placed directly into the URL's query
        // string.
        val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=${mSessionUtility.getOrgString("whatsappMobileNumber")}&text=${mSessionUtility.getOrgString("whatsappDefaultMessage")}"))
        launchIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(launchIntent)
    }

    fun openAboutUs() {
        val activity = Intent(this, AboutUsActivity::class.java)
        startActivity(activity)
    }

    /**
     * Shows the cart bar when the cart has items, and pads the main content by 70 dp so the bar
     * does not cover it. An empty or null list hides the bar and removes the padding.
     */
    fun updateCartSection() {
        val cartItems = CartDbHelper.getInstance(this).getCartItems()
        if (!cartItems.isNullOrEmpty()) {
            binding.cartLayout.visibility = View.VISIBLE
            binding.secondCartItemImage.visibility = View.GONE
            binding.mainContent.setPadding(0, 0, 0, Dimens.dpToPx(this, 70f).toInt())
            Glide.with(this)
                .load(cartItems[0].imageSrc)
                .placeholder(R.drawable.bg_course_cover)
                .error(R.drawable.bg_course_cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.cartItemImage)
            binding.cartItemName.text = cartItems[0].itemName
            // With two or more items, the second image appears and the item-count string replaces
            // the first item's name. Only the first two images are ever shown.
            if (cartItems.size >= 2) {
                binding.secondCartItemImage.visibility = View.VISIBLE
                Glide.with(this)
                    .load(cartItems[1].imageSrc)
                    .placeholder(R.drawable.bg_course_cover)
                    .error(R.drawable.bg_course_cover)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding.secondCartItemImage)
                binding.cartItemName.text = appConfig.getFormattedLocalizedString(
                    R.string.items_count,
                    "items_count",
                    cartItems.size
                )
            }
            // Subtotals are summed as floats and rounded for display. For example, 100.4 + 200.4 +
            // 0.5 = 301.3 shows as 301.
            var total = 0f
            cartItems.forEach {
                total += it.subTotal.toFloat()
            }
            val mCurrencySymbol = CartDbHelper.getInstance(this).getCurrencySymbol()
            // When the cart database has no currency symbol, the string resource is used instead.
            val currencySymbol = if (mCurrencySymbol.isEmpty()) {
                resources.getString(R.string.currency_symbol)
            } else {
                mCurrencySymbol
            }
            binding.cartTotal.text = currencySymbol + total.roundToInt()
        } else {
            binding.mainContent.setPadding(0, 0, 0, 0)
            binding.cartLayout.visibility = View.GONE
        }
    }

    fun openBlogs() {
        startActivity(Intent(this, BlogActivity::class.java))
    }

    fun openContactUs() {
        val activity = Intent(this, ContactUsActivity::class.java)
        startActivity(activity)
    }

    fun openFacebookPage() {
        // Social page URLs come from the org's "footerOptions" nested strings and open through
        // openExternalUrl.
        val facebookPageUrl: String = mSessionUtility.getOrgNestedString("footerOptions", "fbPage")
        openExternalUrl(facebookPageUrl)
    }

    fun openInstagramPage() {
        val instagramPageUrl: String = mSessionUtility.getOrgNestedString("footerOptions", "instaPage")
        openExternalUrl(instagramPageUrl)
    }

    override fun markRefreshRequired() {
        refreshRequired = true
    }

    fun showNotificationDialogIfNeeded() {
        // The dialog needs both the intent flag and the session's own check to pass.
        if (!intent.getBooleanExtra(IntentKeys.getShowNotificationDialogKey(), false)) return

        if (!mSessionUtility.shouldShowNotificationPrompt()) return

        val notificationFragment = NotificationPromptDialog.newInstance("notification")
        notificationFragment.show(supportFragmentManager, notificationFragment.tag)
    }

    fun openLinkedInPage() {
        val linkedInPageUrl: String = mSessionUtility.getOrgNestedString("footerOptions", "linkedinPage")
        openExternalUrl(linkedInPageUrl)
    }

    fun openTwitterPage() {
        val twitterPageUrl: String = mSessionUtility.getOrgNestedString("footerOptions", "twitterPage")
        openExternalUrl(twitterPageUrl)
    }

    /**
     * Opens the link in a custom tab when one is available, and otherwise with an ACTION_VIEW
     * intent. Exceptions, such as no app handling the link, are only printed.
     */
    private fun openExternalUrl(link: String) {
        try {
            val customTabsIntent = Utility.getCustomTabsIntent(this)

            customTabsIntent?.launchUrl(this, Uri.parse(link)) ?: run {
                val webIntent = Intent(Intent.ACTION_VIEW)
                webIntent.data = Uri.parse(link)
                startActivity(webIntent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Keeps the last four distinct tabs, the current one at the end.
     */
    private fun pushTabToBackStack(tab: String) {
        // Example: [home, library, community, account] plus home drops the oldest entry and gives
        // [library, community, account, home]. [home, library] plus home gives [library, home].
        // [home, library, community, account] plus library gives [community, account, library], so
        // a repeated tab can leave three entries.
        val size = fragmentsBackstackList.size
        // Pushing the tab already at the end changes nothing. onBackPressed relies on this when
        // reselecting the tab it has just exposed.
        if (size > 0 && fragmentsBackstackList[size - 1] == tab) {
            return
        }
        if (size == 4) {
            fragmentsBackstackList.removeFirst()
        }
        fragmentsBackstackList.remove(tab)
        fragmentsBackstackList.add(tab)
    }

    /**
     * The update check is asynchronous. When the update is mandatory for its priority or force
     * update is enabled, an immediate update flow starts, the prompt time is recorded, and the
     * result comes back to onActivityResult.
     */
    fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { info ->
            appUpdatePriority = info.updatePriority()
            if (mSessionUtility.isUpdateMandatory(
                    appUpdatePriority
                ) || mSessionUtility.isForceUpdateEnabled()
            ) {
                appUpdateInfo = info

                if (info.updateAvailability() ==
                    UpdateAvailability.UPDATE_AVAILABLE
                ) {
                    appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, updateRequestCode)
                    mSessionUtility.setLastUpdatePromptTime(Date().time)
                }
            }
        }
    }

    /**
     * Called from onResume so that an immediate update left in progress takes over the screen
     * again.
     */
    private fun listenForDownloadedUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            // resume an immediate update that was already started
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, updateRequestCode)
            }
        }
    }

    fun openYouTubePage() {
        val youTubePageUrl: String = mSessionUtility.getOrgNestedString("footerOptions", "yPage")
        openExternalUrl(youTubePageUrl)
    }

    /**
     * Hides fragments rather than removing them, so they stay added, keep their state, and the tab
     * openers can simply show them again.
     */
    fun clearFragmentsExceptDrawer() {
        val transaction = supportFragmentManager.beginTransaction()

        for (fragment in supportFragmentManager.fragments) {
            if (fragment is DrawerFragment) {
                continue
            }
            transaction.hide(fragment)
        }
        transaction.commit()
    }

    fun isSignUp() =
        isSignUp

    /**
     * Tries the store app's market scheme first and falls back to the web page when no activity
     * handles it.
     */
    fun openPlayStore() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == updateRequestCode) {
            val isUpdateMandatory = mSessionUtility.isUpdateMandatory(appUpdatePriority)
            // Null when update info was never stored, and in that case it is logged as such.
            val stalenessDays = appUpdateInfo?.clientVersionStalenessDays()
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    AnalyticsHelper.logAppUpdateCancelled(
                        isUpdateMandatory,
                        stalenessDays
                    )
                    // A cancelled mandatory update shows a toast and restarts the check, which
                    // prompts the user again.
                    if (mSessionUtility.isUpdateMandatory(appUpdatePriority)) {
                        Toast.makeText(
                            this,
                            appConfig.getLocalizedString(
                                R.string.app_update_alert,
                                "app_update_alert"
                            ),
                            Toast.LENGTH_LONG
                        ).show()
                        checkForAppUpdate()
                    }
                }
                Activity.RESULT_OK -> {
                    AnalyticsHelper.logAppUpdateAccepted(
                        isUpdateMandatory,
                        stalenessDays
                    )
                    Toast.makeText(
                        this,
                        appConfig.getLocalizedString(
                            R.string.app_update_starts,
                            "app_update_starts"
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    Toast.makeText(
                        this,
                        appConfig.getLocalizedString(
                            R.string.app_update_failed,
                            "app_update_failed"
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    // A failed update is retried only when it is mandatory.
                    if (mSessionUtility.isUpdateMandatory(appUpdatePriority)) checkForAppUpdate()
                }
            }
        }
        // Every result, including the update one, also reaches the fragment that findFragmentById
        // returns for frame_container.
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Closes the drawer first. Otherwise it pops the current tab from the history and selects the
     * tab now at the end. Example: [home, library] becomes [home] and selects home, and the
     * listener's push of home does nothing because home is already last.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            if (fragmentsBackstackList.size > 0) fragmentsBackstackList.removeLast()

            when {
                fragmentsBackstackList.size > 0 -> when (fragmentsBackstackList[fragmentsBackstackList.size - 1]) {
                    homeTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.home)
                    }
                    libraryTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.library)
                    }
                    communityTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.community)
                    }
                    accountTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.account)
                    }
                }
                // Only reached when the history is empty. On home, or in a community-only app, a
                // second press within 2000 ms exits, and any other tab goes back to home.
                currentTab == homeTab || mSessionUtility.getBoolean(
                    "communityOnlyApp",
                    false
                )
                -> {
                    if (backPressedOnce) {
                        finish()
                        return
                    }

                    backPressedOnce = true
                    Toast.makeText(
                        this,
                        appConfig.getLocalizedString(
                            R.string.press_back_to_exit_msg,
                            "press_back_to_exit_msg"
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            resetBackPressed()
                        },
                        2000
                    )
                }
                else -> {
                    binding.bottomNavigation.setSelectedItemId(R.id.home)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only StoreFragmentOld needs a layout refresh, and it is refreshed on a change to either
        // orientation.
        when (homeFragment) {
            is StoreFragmentOld -> {
                when (newConfig.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        (homeFragment as StoreFragmentOld)
                            .refreshLayout()
                    }
                    Configuration.ORIENTATION_PORTRAIT -> {
                        (homeFragment as StoreFragmentOld).refreshLayout()
                    }
                }
            }
        }
    }

    /**
     * Order matters here. The binding, view model and sceneKey must exist before navigation,
     * observers and switchScreen use them, and switchScreen comes last so that every listener is
     * already installed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        homeViewModel = ViewModelProvider(this)
            .get(HomeViewModel::class.java)
        // Falls back to an empty string so the lateinit key is never null.
        sceneKey = mSessionUtility.getOrgString("scenesKey") ?: ""
        isPrimaryPhone = mSessionUtility.getOrgString("primaryFieldPhone").toBoolean()
        setContentView(binding.root)
        Log.d(tag, "onCreate")
        initBaseViews()
        initNavTitles()
        setupDrawer()
        setupNavigation()
        showMessageAfterLogin()
        checkTermsOfUse()
        checkForAppUpdate()
        handleSignUpFlow()
        // Tracking starts only when there is no scene key.
        if (sceneKey.isEmpty())
            ApplicationLevel.getInstance().startTracking()
        observeChatBadge()
        checkMembership()
        observeViewModel()
        switchScreen()
    }

    /**
     * Replaces the activity's intent so that switchScreen and the other extra readers see the new
     * extras before routing again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            setIntent(it)
        }
        intent?.let {
            setIntent(it)
        }
        switchScreen()
    }

    /**
     * On each resume this may show the notification dialog, refreshes the cart bar, moves off a
     * community tab whose activity has returned, and resumes any update in progress.
     */
    override fun onResume() {
        super.onResume()
        showNotificationDialogIfNeeded()
        updateCartSection()
        revertCommunityTab()
        listenForDownloadedUpdate()
    }

    /**
     * Lets other components switch tabs through the same listener path that a tap would take.
     */
    fun selectCommunityTab() {
        binding.bottomNavigation.setSelectedItemId(R.id.community)
    }

    fun selectHomeTab() {
        binding.bottomNavigation.setSelectedItemId(R.id.home)
    }

    /**
     * Assigned in onCreate before observeViewModel and openCommunityScreen use it.
     */
    private lateinit var homeViewModel: HomeViewModel
}
