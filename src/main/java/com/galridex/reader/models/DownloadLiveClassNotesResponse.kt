package com.galridex.reader.models

/**
 * Reply of the live class notes path: where the notes archive of a recording can be downloaded.
 */
data class DownloadLiveClassNotesResponse(val pdfUrl: String)
