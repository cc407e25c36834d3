/*
 * Implemented by screens that put off reloading until they are shown again.
 */
package listeners

/**
 * A screen that can be told its content must be reloaded when it is next shown.
 */
interface RefreshListener {
    fun markRefreshRequired()
}
