/*
 * A sealed event type whose only case carries a notes download response, so receivers can handle
 * it exhaustively.
 */
package com.galridex.reader.home.livesessions

import com.galridex.reader.models.DownloadLiveClassNotesResponse

/**
 * Events of the live sessions screens, sent through EventDispatcher.
 */
sealed class LiveSessionsEvent {
    data class DownloadNotes(val notes: DownloadLiveClassNotesResponse) : LiveSessionsEvent()
}
