/*
 * The pending plan lives only in this object's memory, so it is lost when the process ends. The
 * community token is not held here and goes straight to ApplicationLevel.
 */
package utility

import com.galridex.applicationlevel.ApplicationLevel

/**
 * What the home screen must finish after a sign-in: the membership plan (recur period, e.g.
 * "monthly") chosen before signing in, and the community token to keep.
 */
object PendingState {

    private var membership: String? = null

    fun getPendingMembership(): String? = membership

    fun setPendingMembership(plan: String?) {
        membership = plan
    }

    fun setCommunityToken(token: String) {
        ApplicationLevel.getInstance().setCommunityToken(token)
    }
}
