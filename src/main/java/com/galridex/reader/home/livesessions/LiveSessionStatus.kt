/*
 * An enum of a live session's three stages. Chip texts and landing page actions are chosen by the
 * constant that parse returns.
 */
package com.galridex.reader.home.livesessions

/**
 * Where a live session stands: not started yet, running, or over.
 */
enum class LiveSessionStatus {
    UPCOMING,
    LIVE,
    ENDED;

    companion object {
        /** The status the backend sent (any case); null when missing or unknown. */
        fun parse(status: String?): LiveSessionStatus? =
            values().firstOrNull { it.name.equals(status, ignoreCase = true) }
    }
}
