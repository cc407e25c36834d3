/*
 * Holds the list of conditions. It stays null when no condition list was set.
 */
package requests

/**
 * The conditions a listed live session must meet, all of them.
 */
class SessionFilter {
    var filters: ArrayList<FilterCondition>? = null
}
