/*
 * Base for app fragments: holds the ApplicationLevel instance from construction and a UserSession2
 * tied to the host activity.
 */
package app.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.assessment.UserSession2
import com.galridex.applicationlevel.ApplicationLevel

open class BaseAppFragment : Fragment() {
    val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()

    lateinit var sessionUtility: UserSession2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned here; reading sessionUtility before onCreate throws.
        sessionUtility = UserSession2.getInstance(requireActivity())
    }
}
