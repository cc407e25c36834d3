/*
 * Fetches a notes download URL for a live class and hands it to the system DownloadManager,
 * reporting progress through a StateFlow of DownloadState. downloadLiveClassNotes calls the
 * secondary API, sets the state, and on success calls startDownload. startDownload waits two
 * seconds on the IO dispatcher before enqueueDownload builds and enqueues the request.
 * trackDownload can later query the manager by id to refresh the state, and the manager and the
 * enqueued id are held in fields these methods share.
 */
package app.viewmodels

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.reader.api.ApiClient
import app.reader.api.NetworkResult
import app.reader.api.ReaderApi
import com.galridex.reader.home.livesessions.LiveSessionsEvent
import events.EventDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.IOException

class LiveNotesDownloadViewModel(application: Application) : AndroidViewModel(application) {

    private val downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val notesState: StateFlow<DownloadState> get() = downloadState
    private var downloadManager: DownloadManager? = null
    /**
     * This is -1 until a request is enqueued, and it stays -1 if no manager was obtained.
     */
    private var downloadId: Long = -1

    /**
     * Enqueues the notes archive for download into the public Downloads folder.
     */
    fun enqueueDownload(context: Context, url: String, title: String, itemId: String) {
        // An empty URL enqueues nothing and leaves downloadId and the state unchanged.
        if (url.isEmpty()) return

        val uri: Uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
            .setMimeType("application/zip")
            .setDescription("description")
            .setTitle(title)

        request.allowScanningByMediaScanner()
        // The file name is the item id followed by "notes.zip", so the same id always writes to
        // the same name in Downloads.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "${itemId}notes.zip")

        downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        downloadId = downloadManager?.enqueue(request) ?: -1
    }

    fun downloadLiveClassNotes(sessionId: String?, videoId: String) {
        viewModelScope.launch {
            // The state moves to Downloading before the request. An IOException or an ApiError
            // moves it to Failed, and any other result leaves it at Downloading.
            downloadState.value = DownloadState.Downloading


            val apiService = ApiClient.secondary().create(ReaderApi::class.java)
            val response = try {
                apiService.getLiveClassNotesDownloadUrl(videoId, sessionId.orEmpty())
            } catch (e: IOException) {
                downloadState.value = DownloadState.Failed
                return@launch
            }

            when(response){
                is NetworkResult.Success -> {
                    // Successful here means only that the URL was received; the file itself is
                    // enqueued after the later two-second delay.
                    downloadState.value = DownloadState.Successful
                    response.body!!.let {
                        EventDispatcher(LiveSessionsEvent.DownloadNotes(it))
                        // getApplication() supplies the context, and the saved file is named from
                        // videoId with the title "notes".
                        startDownload(getApplication(), it.pdfUrl, "notes", videoId)
                    }
                }
                is NetworkResult.ApiError -> {
                    downloadState.value = DownloadState.Failed
                }
                else -> {

                }
            }
        }
    }

    fun startDownload(context: Context, url: String, title: String, itemId: String) {
        // Start download with delay
        viewModelScope.launch(Dispatchers.IO) {
            delay(2000) // 2 seconds
            enqueueDownload(context, url, title, itemId)
        }
    }

    /**
     * The query uses the downloadId parameter, not the field, and the manager obtained here
     * replaces the stored one.
     */
    fun trackDownload(context: Context, downloadId: Long) {
        val query = DownloadManager.Query().setFilterById(downloadId)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager = manager

        manager.query(query)?.use { cursor ->
            if (cursor.count == 0) {
                // No such download
                downloadState.value = DownloadState.Failed
                downloadManager?.remove(downloadId)
                return
            }
            cursor.moveToFirst()
            // Pending, paused and any other status not listed map to Idle.
            downloadState.value = when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                DownloadManager.STATUS_SUCCESSFUL -> DownloadState.Successful
                DownloadManager.STATUS_RUNNING -> DownloadState.Downloading
                DownloadManager.STATUS_FAILED -> DownloadState.Failed
                else -> DownloadState.Idle
            }
        }
    }
}
