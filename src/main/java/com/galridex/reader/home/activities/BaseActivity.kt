/*
 * Common base that screens extend to reach the session, the application object and localized text;
 * each screen calls initBaseViews after setting its layout. None of these members holds state of
 * its own: the session and the application object are looked up on every access, so each read gets
 * the current instance.
 */
package com.galridex.reader.home.activities

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.assessment.UserSession2
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Base of the app's screens: the session, the application object and its localized texts.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * getInstance runs on each read of this property; the result is not stored in a field.
     */
    val mSessionUtility: UserSession2
        get() = UserSession2.getInstance(this)

    val appConfig: ApplicationLevel
        get() = ApplicationLevel.getInstance()

    val applicationLevel: ApplicationLevel
        get() = ApplicationLevel.getInstance()

    /** The app's texts, with the backend's overrides for the current language. */
    val strings = LocalizedStrings()

    /** The application object, which gives the localized texts (getLocalizedString). */
    fun getStringManager(): ApplicationLevel = appConfig

    /** Keeps the screen out of screenshots and recordings when the organisation asks for it. */
    fun initBaseViews() {
        if (appConfig.isSecureModeEnabled) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * Both methods look up the application object at each call rather than holding it, and pass it
     * the resource id and the backend key.
     */
    class LocalizedStrings {
        fun get(resId: Int, key: String): String =
            ApplicationLevel.getInstance().getLocalizedString(resId, key)

        fun getFormatted(resId: Int, key: String, vararg args: Any?): String =
            ApplicationLevel.getInstance().getFormattedLocalizedString(resId, key, *args)
    }
}
