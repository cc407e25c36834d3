/*
 * These states carry no data and are singletons, so observers compare them with == or match them
 * with is.
 */
package app.viewmodels

/**
 * State of a class notes download.
 */
sealed class DownloadState {
    object Idle : DownloadState()
    object Downloading : DownloadState()
    object Successful : DownloadState()
    object Failed : DownloadState()
}
