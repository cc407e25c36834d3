/*
 * Drives the poll panel of a live session through LiveData that the screens observe.
 * loadActivePoll fetches the running poll and clears the per-poll state when a new one arrives.
 * selectOption and deselectOption build the answer. submitAnswer, or setRemainingTime at zero,
 * closes the poll once, guarded by the answered flag, and publishes statistics and a verdict.
 * Every backend call runs on the IO dispatcher through call, and results are set back on the main
 * thread inside viewModelScope.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.assessment.PollStatus
import com.galridex.reader.models.LeaderBoardDetail
import com.galridex.reader.models.PollAnswerStats
import com.galridex.reader.models.PollDetail
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.HttpClient
import network.HttpResponse

/**
 * The poll of a live session, shared by the screens of one activity: the running poll, the
 * options chosen, the verdict (errorStatus, a PollStatus label) and answer statistics after
 * submitting or when time is up, and the leaderboards the presenter shares.
 */
class PollViewModel(application: Application) : AndroidViewModel(application) {

    val pollDetail = MutableLiveData<PollDetail?>()
    val errorStatus = MutableLiveData<String>()
    val pollAnswerStats = MutableLiveData<PollAnswerStats?>()
    val answerSubmitted = MutableLiveData<Boolean>()
    /** Set when the running poll's end time changed, so the countdown starts again. */
    val timerRestart = MutableLiveData<Boolean>()
    val closePollsPanel = MutableLiveData<Boolean>()
    val leaderBoardDetail = MutableLiveData<LeaderBoardDetail?>()
    /**
     * Kept in selection order without duplicates; submitAnswer sends the list joined by commas, so
     * ["b", "a"] gives "b,a".
     */
    val selectedOptions: MutableList<String> = ArrayList()

    private val gson = Gson()
    private var liveSessionId: String? = null
    /** True once the answer went to the backend, or the poll timed out unanswered. */
    private var answered = false
    /**
     * Time in milliseconds when the current poll was first received; timeTaken is measured from
     * it.
     */
    private var receivedAt = 0L

    /** Loads the poll now running in the live session; NO_POLL when there is none. */
    fun loadActivePoll(sessionId: String) {
        liveSessionId = sessionId
        viewModelScope.launch {
            val response = call { HttpClient.get("livesession/$sessionId/poll/active", null) }
            // A failed call also counts as non-200. NO_POLL is shown only while no poll is held,
            // so a failed refresh leaves the running poll on screen.
            if (response?.statusCode != 200) {
                if (pollDetail.value == null) errorStatus.value = PollStatus.NO_POLL.label
                return@launch
            }
            val poll = gson.fromJson(response.body, PollDetail::class.java)
            val current = pollDetail.value
            // The same poll came again, so only its end time is taken over. The held object is
            // changed in place, so pollDetail observers are not notified and timerRestart carries
            // the change.
            if (current != null && current.id == poll.id) {
                if (current.endEpoch != poll.endEpoch) {
                    current.endEpoch = poll.endEpoch
                    timerRestart.value = true
                }
                return@launch
            }
            // A new poll arrived: per-poll state is cleared before pollDetail is set, so its
            // observers never see the previous poll's answer or statistics.
            answered = false
            selectedOptions.clear()
            pollAnswerStats.value = null
            answerSubmitted.value = false
            receivedAt = System.currentTimeMillis()
            pollDetail.value = poll
            errorStatus.value = PollStatus.POLL_RECEIVED.label
        }
    }

    fun selectOption(option: String) {
        if (!selectedOptions.contains(option)) selectedOptions.add(option)
    }

    fun deselectOption(option: String) {
        selectedOptions.remove(option)
    }

    /**
     * The first call sends the chosen options and gives the verdict with the statistics; a call
     * after that (the answer is in) shows the statistics.
     */
    fun submitAnswer() {
        val poll = pollDetail.value ?: return
        if (answered) {
            answerSubmitted.value = true
            return
        }
        // Set before the request starts, so a second tap while it runs shows the statistics
        // instead of posting again. A failed post clears the flag so the user can retry.
        answered = true
        // timeTaken is in seconds with a fraction: a poll received at 10000 ms and sent at 13500
        // ms gives "3.5".
        val params = mapOf(
            "answers" to selectedOptions.joinToString(","),
            "timeTaken" to ((System.currentTimeMillis() - receivedAt) / 1000.0).toString()
        )
        viewModelScope.launch {
            val response = call { HttpClient.post("livesession/$liveSessionId/poll/${poll.id}/answer", params) }
            if (response?.statusCode != 200) {
                answered = false
                return@launch
            }
            val stats = gson.fromJson(response.body, PollAnswerStats::class.java)
            pollAnswerStats.value = stats
            errorStatus.value = if (stats.correct) PollStatus.CORRECT.label else PollStatus.INCORRECT.label
        }
    }

    /**
     * Told by the countdown. With no time left an unanswered poll is closed as TIME_UP with its
     * statistics.
     */
    fun setRemainingTime(remaining: Long) {
        // Returns early when time remains, when an answer was sent, or when the timeout was
        // already handled, so TIME_UP is raised once per poll.
        if (remaining > 0 || answered) return
        val poll = pollDetail.value ?: return
        answered = true
        viewModelScope.launch {
            val response = call { HttpClient.get("livesession/$liveSessionId/poll/${poll.id}/stats", null) }
            if (response?.statusCode == 200) {
                pollAnswerStats.value = gson.fromJson(response.body, PollAnswerStats::class.java)
            }
            // TIME_UP is set even when the statistics could not be fetched.
            errorStatus.value = PollStatus.TIME_UP.label
        }
    }

    /**
     * Loads a leaderboard the presenter shared: of one poll ("POLL_LEADERBOARD"), or of the class
     * ("LIVE_CLASS_LEADERBOARD", pollId null). The polls panel is closed for it.
     */
    fun loadLeaderboard(sessionId: String, event: String, pollId: String?) {
        val params = HashMap<String, String>()
        params["event"] = event
        if (pollId != null) params["pollId"] = pollId
        viewModelScope.launch {
            val response = call { HttpClient.get("livesession/$sessionId/leaderboard", params) }
            if (response?.statusCode == 200) {
                leaderBoardDetail.value = gson.fromJson(response.body, LeaderBoardDetail::class.java)
                // The panel closes only after a leaderboard has loaded.
                closePollsPanel.value = true
            }
        }
    }

    fun resetClosePollsPanel() {
        // Cleared after handling, because LiveData gives its last value to each new observer and
        // would close the panel again.
        closePollsPanel.value = false
    }

    /** Runs a blocking backend call off the main thread; null when it could not be made. */
    private suspend fun call(request: () -> HttpResponse): HttpResponse? = withContext(Dispatchers.IO) {
        try {
            request()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
