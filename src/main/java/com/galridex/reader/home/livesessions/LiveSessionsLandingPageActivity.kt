/*
 * Shows one live session on a landing page. Its progress flow is: load fetches the session in a
 * coroutine, and show fills the views, restarts the status-chip countdown and picks one button
 * action. Registering sends a request and then calls load again, so show runs once per fetch and
 * must reset anything an earlier run set: the timer, the button's enabled state and its listener.
 * registrationTriggered makes sure the registration requested by the intent happens only once,
 * even though load repeats. The countdown is cancelled in onDestroy.
 */
package com.galridex.reader.home.livesessions

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.assessment.AppUtils
import app.assessment.CourseImageHelper
import app.reader.api.ApiClient
import app.reader.api.NetworkResult
import app.reader.api.ReaderApi
import app.viewmodels.LiveNotesDownloadViewModel
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.witbox.courses.R
import kotlinx.coroutines.launch
import quizsummary.DownloadNotesComposeView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Locale
import torvobex.LiveSessionAdapter

/**
 * One live session (ITEM_ID): its details and status, and the action it allows: register, join
 * while it is live (once registered), or watch the recording. trigger_registration registers at
 * once (the user signed in to register); show_bottom_sheet confirms a paid registration (ORDER_ID).
 * A session with a whiteboard PDF also offers its class notes for download.
 */
class LiveSessionsLandingPageActivity : BaseActivity() {

    /**
     * Created when the activity is constructed and reused by every request.
     */
    private val api: ReaderApi = ApiClient.primary().create(ReaderApi::class.java)
    /**
     * Empty when the intent has no ITEM_ID, and that empty value is still sent in the requests.
     */
    private lateinit var itemId: String
    /**
     * The chip countdown from LiveSessionChipHelper, kept so it can be cancelled before a new one
     * starts and when the activity is destroyed.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set before registering so that the load following a successful registration does not
     * register again.
     */
    private var registrationTriggered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseViews()
        setContentView(R.layout.activity_live_sessions_landing)
        itemId = intent.getStringExtra("ITEM_ID") ?: ""
        // The intent extra survives recreation, so this toast appears again each time the activity
        // is recreated.
        if (intent.getBooleanExtra("show_bottom_sheet", false)) {
            Toast.makeText(this, strings.get(R.string.registration_successful, "registration_successful"), Toast.LENGTH_LONG).show()
        }
        load()
    }

    private fun load() {
        // The progress bar stays visible until getLiveSession returns, whether it succeeds or
        // fails.
        requireViewById<ProgressBar>(R.id.landing_progress).visibility = View.VISIBLE
        lifecycleScope.launch {
            val result = api.getLiveSession(itemId)
            requireViewById<ProgressBar>(R.id.landing_progress).visibility = View.GONE
            when (result) {
                is NetworkResult.Success -> {
                    show(result.body)
                    // Registers automatically only when the intent asks for it, it has not been
                    // done yet, and the server does not report the user as registered; a null flag
                    // counts as not registered.
                    if (intent.getBooleanExtra("trigger_registration", false) && !registrationTriggered
                        && result.body.userRegistered != true) {
                        registrationTriggered = true
                        register()
                    }
                }
                is NetworkResult.ApiError -> Toast.makeText(
                    this@LiveSessionsLandingPageActivity,
                    result.body?.message ?: strings.get(R.string.somethingwentwrong, "somethingwentwrong"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun show(session: LiveSessionModel) {
        requireViewById<TextView>(R.id.landing_title).text = session.title
        requireViewById<TextView>(R.id.landing_description).text = session.description
        // A missing start time leaves the date empty.
        requireViewById<TextView>(R.id.landing_date).text = session.startTime?.let { AppUtils.formatDate(it, "dd MMMM yyyy") }
        requireViewById<TextView>(R.id.landing_time).text =
            "${session.startTime?.let { AppUtils.formatDate(it, "HH:mm a") }} - ${session.endTime?.let { AppUtils.formatDate(it, "HH:mm a") }}"
        // Paid sessions show the currency symbol with the price, falling back to mrp when the
        // price is null; a null isPaid is treated as free.
        requireViewById<TextView>(R.id.landing_price).text = if (session.isPaid == true)
            AppUtils.getCurrencySymbol(session.currency) + (session.price ?: session.mrp)
        else strings.get(R.string.free, "free")
        CourseImageHelper.loadCourseCover(requireViewById<AppCompatImageView>(R.id.landing_cover), CourseImageHelper.buildMediaUrl(session.coverPath))

        // show runs on every load, so the previous countdown is stopped before the chip is set
        // again.
        timer?.cancel()
        val chip = requireViewById<Chip>(R.id.landing_status_chip)
        val status = session.sessionStatus
        val startTime = session.startTime
        // Without a status or start time the chip is left as it was.
        if (status != null && startTime != null) {
            // The start time is parsed with milliseconds and a numeric zone offset, using the US
            // locale so the parsing does not depend on the device language.
            timer = LiveSessionChipHelper.updateChip(
                appConfig, chip, session.zoomResource?.recordingCompleted ?: false, status,
                AppUtils.parseDateMillis(startTime, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US))
            )
        }

        val action = requireViewById<MaterialButton>(R.id.landing_action)
        // Re-enabled because an earlier show may have disabled the button for a registered
        // session.
        action.isEnabled = true
        // Without an id, everything below is skipped and the button keeps the text and listener it
        // had.
        val id = session.id ?: return
        if (!session.zoomResource?.whiteboardPDFLink.isNullOrEmpty()) showNotes(id)
        val title = session.title ?: ""
        // The first matching branch wins. A completed recording outranks joining, so a registered
        // user whose live session already has a recording sees the recording button.
        when {
            session.zoomResource?.recordingCompleted == true -> {
                action.text = strings.get(R.string.view_recording, "view_recording")
                // A LiveSessionAdapter holding just this session is built only to reuse its
                // playback.
                action.setOnClickListener { LiveSessionAdapter(this, arrayListOf(session)).playRecording(id, title) }
            }
            // Joining needs both registration and a LIVE status; a registered user of an upcoming
            // session gets the disabled button below.
            session.userRegistered == true && LiveSessionStatus.parse(status) == LiveSessionStatus.LIVE -> {
                action.text = strings.get(R.string.join_now, "join_now")
                action.setOnClickListener { LiveSessionAdapter(this, arrayListOf(session)).fetchZoomMeeting(id, title, session.type) }
            }
            session.userRegistered == true -> {
                action.text = strings.get(R.string.registered, "registered")
                action.isEnabled = false
            }
            else -> {
                action.text = strings.get(R.string.register_now, "register_now")
                action.setOnClickListener { register() }
            }
        }
    }

    /** The class notes of a session with a whiteboard PDF, as the live session cards offer them. */
    private fun showNotes(id: String) {
        // ViewModelProvider returns the same view model for this activity on every call, so the
        // download state carries over when show runs again and across rotation.
        val notes = ViewModelProvider(this)[LiveNotesDownloadViewModel::class.java]
        requireViewById<ComposeView>(R.id.landing_notes).apply {
            visibility = View.VISIBLE
            setContent {
                // collectAsState recomposes the notes view whenever the view model's notes state
                // changes.
                val state by notes.notesState.collectAsState()
                DownloadNotesComposeView(downloadNotesUiState = state) { notes.downloadLiveClassNotes("true", id) }
            }
        }
    }

    private fun register() {
        // The request is sent for itemId with the "free" argument, whatever the session's price.
        api.addLiveSession(itemId, "free").enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    Toast.makeText(this@LiveSessionsLandingPageActivity,
                        strings.get(R.string.registration_successful, "registration_successful"), Toast.LENGTH_SHORT).show()
                    // Reloads so that the button and chip reflect the new registration;
                    // registrationTriggered keeps this reload from registering again.
                    load()
                } else {
                    Toast.makeText(this@LiveSessionsLandingPageActivity,
                        strings.get(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
                }
            }

            // A failed connection gets the same generic toast as a rejected request.
            override fun onFailure(call: Call<String>, t: Throwable) {
                Toast.makeText(this@LiveSessionsLandingPageActivity,
                    strings.get(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onDestroy() {
        // Stops the countdown so that it no longer updates the chip after the activity is gone.
        timer?.cancel()
        super.onDestroy()
    }
}
