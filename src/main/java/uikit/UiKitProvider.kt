/*
 * One process-wide instance; meeting must be set before it is read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package uikit

import client.FrameBaseBinding
import theme.DesignTokens

/**
 * Holds the meeting the webinar screens show and the colours they use; the screen that joins the
 * meeting sets it before showing them.
 */
class UiKitProvider private constructor() {

    lateinit var meeting: FrameBaseBinding
    /**
     * These defaults apply until a caller replaces them.
     */
    var designTokens = DesignTokens()

    companion object {
        private val instance = UiKitProvider()

        @JvmStatic
        fun getInstance(): UiKitProvider = instance
    }
}
