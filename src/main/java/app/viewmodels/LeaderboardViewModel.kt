/*
 * Turns a list of user sessions into ranked tiles and pages through them six at a time.
 * setLeaderboardType should be called before updateLeaderboard, because the type read during
 * mapping decides the score text. Tiles and the current page index are both published as
 * StateFlows.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import activespeaker.LeaderBoardTileData
import com.galridex.reader.models.UserSession
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LeaderboardViewModel(application: Application) : AndroidViewModel(application) {
    private val _leaderboardItems = MutableStateFlow<List<LeaderBoardTileData>>(emptyList())
    private val _currentPage = MutableStateFlow(0)

    private val leaderboardType = MutableLiveData<String>()

    private fun formatTime(time: Double): String {
        val symbols = DecimalFormatSymbols(Locale.US) // Ensure dot as decimal separator
        // "##.##" keeps at most two decimals and drops trailing zeros, and DOWN truncates: 12.349
        // gives "12.34s" and 3.0 gives "3s".
        val df = DecimalFormat("##.##", symbols)
        df.roundingMode = RoundingMode.DOWN // Truncate instead of round

        return df.format(time) + "s"
    }

    fun getLeaderboardItems(): StateFlow<List<LeaderBoardTileData>> = _leaderboardItems.asStateFlow()

    val pageCount: Int
        get() = _leaderboardItems.value.size / 6 + if (_leaderboardItems.value.size % 6 > 0) 1 else 0

    val currentPage: StateFlow<Int>
        get() = _currentPage.asStateFlow()

    fun setCurrentPage(page: Int) {
        // Out-of-range pages are silently ignored; with no items pageCount is 0, so every call is
        // rejected.
        if (page >= 0 && page < pageCount) {
            _currentPage.value = page
        }
    }

    fun setLeaderboardType(type: String){
        leaderboardType.value = type
    }

    fun updateLeaderboard(leaderBoardItems: List<UserSession>) {
        val newItems = leaderBoardItems.mapIndexed { index, leaderboardItem ->
            var details = StringBuilder()
            // Live-class entries read "correct/attempts in avg", for example "7/10 in 4.5s". Other
            // types show only "in" and the time, and a null timeTaken is shown as "0s".
            if (leaderboardType.value == "LIVE_CLASS_LEADERBOARD"){
                details.append(leaderboardItem.totalCorrectAnswers).append('/').append(leaderboardItem.totalAttempts).append(" in ").append(formatTime(leaderboardItem.averageTimeTaken))
            }else {
                details.append("in ").append(formatTime(leaderboardItem.timeTaken ?: 0.0))
            }
            // Rank is the position in the input list plus one, so the caller's ordering decides
            // the ranking.
            LeaderBoardTileData(
                name = leaderboardItem.name,
                imageUrl = leaderboardItem.imageUrl,
                rank = index + 1,
                score = details.toString()
            )
        }
        _leaderboardItems.value = newItems
    }

}
