/*
 * Runs a live meeting screen inside a Fragment, using the meeting object fetched from
 * UiKitProvider. It wires the title, control bar, chat, polls, raise-hand and settings buttons to
 * that meeting, and its listeners keep unread badges on the chat and polls toggles. A shared
 * PollViewModel drives opening and closing the polls panel and showing a Compose leaderboard over
 * a touch-catching overlay. It also overlays the user's identity as a watermark: either a static
 * diagonal background or a text view that a Timer shows at random positions at a fixed period.
 * onViewCreated must bind views before the watermark setup, and the listeners added there are
 * removed again in onDestroyView.
 */
package activespeaker

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import client.FrameBaseBinding

import com.galridex.reader.dyteViews.MeetingView
import com.galridex.reader.dyteViews.NotifyingControlBarButton
import com.galridex.reader.models.UserSession
import com.galridex.reader.widget.RaiseHandButton
import com.witbox.courses.R

import dialogs.JoinStageDialog

import dyte.io.uikit.view.DyteMeetingTitleView
import dyte.io.uikit.view.controlbarbuttons.DyteControlBarButton
import dyte.io.uikit.view.controlbars.DyteControlBarView

import listeners.ChatEventsListener
import listeners.PollEventsListener
import listeners.StageEventsListener

import messaging.ChatMessage
import messaging.PollMessage

import app.assessment.UserSession2

import quizsummary.DiagonalTextBackground
import quizsummary.LeaderBoardDialog

import settings.MeetingSettingsSheet

import stage.StageStatus

import theme.DesignTokens

import uikit.UiKitProvider

import app.viewmodels.LeaderboardViewModel
import app.viewmodels.PollViewModel

import java.util.Random
import java.util.Timer
import java.util.TimerTask

class ActiveSpeakerWebinarFragment : Fragment() {

    private lateinit var meetingTitleView: DyteMeetingTitleView
    private lateinit var controlBarView: DyteControlBarView
    private lateinit var chatToggleButton: NotifyingControlBarButton
    private lateinit var pollsToggleButton: NotifyingControlBarButton
    private lateinit var raiseHandButton: RaiseHandButton
    private lateinit var settingsButton: DyteControlBarButton
    private lateinit var meetingView: MeetingView
    private lateinit var transparentView:View
    private lateinit var waterMarkTextView: TextView
    private lateinit var viewModel: PollViewModel
    private lateinit var leaderBoardViewModel: LeaderboardViewModel
    private lateinit var mPrefs: UserSession2
    private lateinit var clMain: ConstraintLayout
    private lateinit var leaderBoardDialog: ComposeView
    /**
     * Milliseconds each moving watermark stays visible.
     */
    private var watermarkDuration = 0
    /**
     * Timer period in milliseconds; it includes watermarkDuration, so the hidden gap is
     * watermarkInterval minus watermarkDuration.
     */
    private var watermarkInterval = 0
    private var watermarkTimer: Timer? = null
    private var watermarkTask: TimerTask? = null
    /**
     * Stops onStart from scheduling a second timer while one is running; onStop clears it.
     */
    private var started = false
    private lateinit var staticWatermarkBackground: ComposeView
    /**
     * When true, onStart shows the static watermark and never starts the moving-watermark timer.
     */
    private var staticWatermarkShown = false


    /**
     * The meeting is resolved only on first access, which first happens in onViewCreated through
     * bindMeetingState.
     */
    private val meetingLazy = lazy { UiKitProvider.getInstance().meeting }
    private val meeting by meetingLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_active_speaker_webinar, container, false)
    }

    /**
     * Order matters here: bindViews sets clMain before bindWaterMarkText adds the watermark to it,
     * and bindWaterMarkText sets mPrefs and viewModel before checkShowStaticWaterMark and
     * observeViewModel read them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTitleView(view)
        bindViews(view)
        bindControlBar(UiKitProvider.getInstance().designTokens)
        bindMeetingState(meeting)
        bindWaterMarkText()
        checkShowStaticWaterMark()
        observeViewModel()
    }

    private fun checkShowStaticWaterMark(){
        val isStaticWaterMark = mPrefs.getOrgString("showStaticWaterMark")
        // The comparison ignores case, so "TRUE" also enables it; an empty or any other value
        // leaves the flag false.
        if (isStaticWaterMark.equals("true", true)){
            staticWatermarkShown = true
        }
    }

    private fun bindWaterMarkText(){
        // The view model is scoped to the activity, so every fragment that gets it from the same
        // activity shares its LiveData.
        viewModel = ViewModelProvider(requireActivity()).get(
            PollViewModel::class.java
        )
        waterMarkTextView = TextView(requireActivity())
        mPrefs = UserSession2.getInstance(requireActivity())
        val phone = mPrefs.getUserField("phone")
        // Without a phone number the watermark shows only the user label; otherwise the phone and
        // the label appear on two lines through HTML.
        if (phone.isEmpty()) {
            waterMarkTextView.text = mPrefs.getUserLabel()
        } else {
            val textr = "<p>" + phone + "<br>" + mPrefs.getUserLabel() + "</p>"
            waterMarkTextView.text = Html.fromHtml(textr)
        }
        val duration = mPrefs.getOrgString("videoWatermarkDuration")
        // The setting is in seconds; "5" gives 5000 ms, and an empty value gives 10000. A
        // non-numeric value makes toInt throw NumberFormatException.
        watermarkDuration =
            if (duration.isNotEmpty()) duration.toInt() * 1000 else 10000
        val interval = mPrefs.getOrgString("videoWatermarkTimeInterval")
        // The setting is the gap after the watermark hides. Duration "5" with interval "15" gives
        // 5000 + 15000 = 20000 ms; an empty interval gives 20000 whatever the duration.
        watermarkInterval =
            if (interval.isNotEmpty()) watermarkDuration + interval.toInt() * 1000 else 20000
        waterMarkTextView.visibility = View.GONE
        // The watermark goes into the activity's cl_meeting layout, not into this fragment's own
        // view, and starts GONE until the first timer tick.
        clMain.addView(waterMarkTextView)
    }

    private fun bindMeetingState(meeting: FrameBaseBinding) {
        meetingTitleView.activate(meeting)
        raiseHandButton.bindMeeting(meeting)
        // Initial badges show the total number of existing messages and polls, not an unread
        // count.
        chatToggleButton.setNotificationCount(meeting.chat.messages.size)
        pollsToggleButton.setNotificationCount(meeting.polls.messages.size)
        meeting.addStageEventsListener(stageListener)
        meeting.addChatEventsListener(chatListener)
        meeting.addPollsEventListener(pollListener)
    }

    private val stageListener = object : StageEventsListener {
        override fun onStageStatusUpdated(stageStatus: StageStatus) {
            // Being accepted onto the stage opens the same JoinStageDialog that the raise-hand
            // button opens.
            if (stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE) {
                showSettingsDialog()
            }
        }
    }


    private val chatListener = object : ChatEventsListener {
        // Message count at the last update seen while the chat panel was open
        private var readCount = 0

        override fun onChatUpdates(messages: List<ChatMessage>) {
            if (!meetingView.chatPanelOpen) {
                // With 7 messages and readCount 4, the badge shows 3. readCount only moves when an
                // update arrives while the panel is open.
                val unreadMessages = messages.size - readCount
                chatToggleButton.setNotificationCount(unreadMessages)
            } else {
                readCount = messages.size
            }
        }
    }

    private val pollListener = object : PollEventsListener {

        // Poll count at the last update seen while the polls panel was open
        private var readCount = 0

        override fun onPollUpdates(pollMessages: List<PollMessage>) {
            if (!meetingView.pollsPanelOpen) {
                // Same scheme as the chat badge: unread equals the current poll count minus the
                // count seen while the panel was open.
                val unreadMessages = pollMessages.size - readCount
                pollsToggleButton.setNotificationCount(unreadMessages)
            } else {
                readCount = pollMessages.size
            }
        }
    }

    private fun bindControlBar(controlBarPlugin: DesignTokens) {
        controlBarView.applyDesignTokens(controlBarPlugin)
    }


    private fun scheduleWatermark(){

        // Only creates the task; onStart schedules it. The task runs on the Timer's thread and
        // hands the UI change to the main thread, skipping it when the fragment has no activity.
        watermarkTask = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread { showRandomWatermark() }
            }
        }
    }

    private fun observeViewModel(){
        viewModel.closePollsPanel.observe(this
        ) { b ->
            if (b) {
                // The flag is reset first so that a later re-delivery of true does not close the
                // panel again; the toggle runs only when the panel is open, because toggling a
                // closed panel would open it.
                viewModel.resetClosePollsPanel()
                if (meetingView.pollsPanelOpen)
                    onPollsToggleClicked()
            }
        }

        viewModel.pollDetail.observe(this
        ) { pollDetail -> if (pollDetail != null) if (!meetingView.pollsPanelOpen) onPollsToggleClicked() }

        viewModel.leaderBoardDetail.observe(this
        ) { leaderBoardDetail ->
            if (leaderBoardDetail!= null && !leaderBoardDetail.leaderBoardUsers.isNullOrEmpty())  {
                showLeaderboard(leaderBoardDetail.leaderBoardUsers)
                transparentView.visibility = View.VISIBLE
            }
        }
    }

    private fun onChatToggleClicked() {
        Log.d("ActiveSpeakerFragment", "ChatToggleButtonClicked")
        meetingView.toggleChatPanel(childFragmentManager)
        // The badge is cleared on every toggle, whether the panel is opening or closing.
        chatToggleButton.setNotificationCount(0)
    }

    private fun onPollsToggleClicked() {
        Log.d("ActiveSpeakerFragment", "PollsToggleButtonClicked")
        meetingView.togglePollsPanel(childFragmentManager)
        pollsToggleButton.setNotificationCount(0)
    }

    private fun onSettingsClicked() {
        Log.d("ActiveSpeakerFragment", "SettingsButtonClicked")
        val sheet = MeetingSettingsSheet()
        sheet.show(childFragmentManager, ActiveSpeakerWebinarFragment::class.java.simpleName)
    }

    private fun bindViews(view: View) {
        // cl_meeting is looked up in the hosting activity, and the !! throws if the activity or
        // that view is missing.
        clMain = activity?.findViewById<ConstraintLayout>(R.id.cl_meeting)!!
        controlBarView = view.findViewById(R.id.meeting_controls)
        chatToggleButton = view.findViewById(R.id.button_chat_toggle)
        pollsToggleButton = view.findViewById(R.id.button_polls_toggle)
        raiseHandButton = view.findViewById(R.id.button_raise_hand)
        settingsButton = view.findViewById(R.id.button_settings)
        meetingView = view.findViewById(R.id.meeting_view)
        leaderBoardDialog = view.findViewById(R.id.leaderboardDialog)
         transparentView = view.findViewById(R.id.transparent_overlay)
        staticWatermarkBackground = view.findViewById(R.id.composeViewWatermark)

        transparentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val boundaryRect = Rect()
                leaderBoardDialog.getGlobalVisibleRect(boundaryRect)

                // Check if the touch is outside the leaderBoardDialog area
                if (!boundaryRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    leaderBoardDialog.visibility = View.GONE
                    view.visibility = View.GONE
                }
                return false
            }
        })

        chatToggleButton.setOnClickListener { onChatToggleClicked() }
        pollsToggleButton.setOnClickListener { onPollsToggleClicked() }
        raiseHandButton.setJoinStageClickListener { showSettingsDialog() }
        settingsButton.setOnClickListener { onSettingsClicked() }
    }

    private fun bindTitleView(view: View) {
        meetingTitleView = view.findViewById(R.id.meeting_title_view)
    }

    private fun showSettingsDialog() {
        val theme =
            UiKitProvider.getInstance().designTokens
        val dialog = JoinStageDialog(requireContext(), theme)
        // The dialog is shown before the meeting is bound to it.
        dialog.show()
        dialog.bindMeeting(meeting)
    }

    @OptIn(ExperimentalFoundationApi::class)
    private fun showLeaderboard(users: List<UserSession>){
        leaderBoardViewModel = ViewModelProvider(requireActivity()).get(
            LeaderboardViewModel::class.java
        )
        // These !! reads depend on the observer calling this only when leaderBoardDetail is
        // non-null.
        leaderBoardViewModel.setLeaderboardType(viewModel.leaderBoardDetail.value!!.event)
        val resources = resources

        // The event "LIVE_CLASS_LEADERBOARD" selects the class title; any other event selects the
        // poll title.
        val title = resources.getString(if(viewModel.leaderBoardDetail.value!!.event == "LIVE_CLASS_LEADERBOARD") R.string.class_leaderboard else R.string.poll_leaderboard)


        val showLoadMore = viewModel.leaderBoardDetail.value!!.hasMore
        leaderBoardViewModel.updateLeaderboard(users)
        leaderBoardDialog.visibility = View.VISIBLE

        leaderBoardDialog.apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            // Each call replaces the earlier composition. Items and the current page are collected
            // from LeaderboardViewModel, page changes go back to it, and closing hides both the
            // dialog and the overlay.
            setContent {
                val isLeaderBoardVisible = rememberSaveable {
                    mutableStateOf(value = true)
                }
                val leaderboardItems = leaderBoardViewModel.getLeaderboardItems().collectAsStateWithLifecycle()
                val viewModelState = leaderBoardViewModel.currentPage.collectAsStateWithLifecycle()
                val pagerState = rememberPagerState()
                MaterialTheme {
                    LeaderBoardDialog(leaderBoardTileDataList = leaderboardItems.value,
                        selectedPage = viewModelState.value,
                                pagerState = pagerState,
                                onNavigateToPage = { number ->
                                    leaderBoardViewModel.setCurrentPage(number)
                        }, modifier = Modifier, title = title, showTopFifty = showLoadMore, onClosePress = {isLeaderBoardVisible.value = !isLeaderBoardVisible.value
                            leaderBoardDialog.visibility = View.GONE
                            transparentView.visibility = View.GONE
                        })
                }
            }
        }
    }

    fun showRandomWatermark(){
        val random = Random()
        val displayMetrics = resources.displayMetrics
        // y falls in [0, height − 100) and x in [0, width − 250), then both are raised to at least
        // 10. On a 2000-pixel-tall screen y is 0 to 1899, and a draw of 3 becomes 10.
        var yPosition = random.nextInt(displayMetrics.heightPixels - 100)
        var marginStart = random.nextInt(displayMetrics.widthPixels - 250)
        if (yPosition < 10) yPosition = 10
        if (marginStart < 10) marginStart = 10
        waterMarkTextView.y = yPosition.toFloat()
        waterMarkTextView.x = marginStart.toFloat()
        waterMarkTextView.visibility = View.VISIBLE
        // The Handler uses the calling thread's looper, which is the main thread when this is run
        // from the timer task. With a duration of 5000 and a period of 20000, the text shows for 5
        // s and then stays hidden for 15 s.
        Handler().postDelayed({
            waterMarkTextView.visibility = View.INVISIBLE
        }, watermarkDuration.toLong())
    }

    private fun showStaticWatermark() {
        staticWatermarkBackground.visibility = View.VISIBLE
        staticWatermarkBackground.apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                MaterialTheme {
                    // The phone is appended, after two spaces, only when it is longer than four
                    // characters.
                    DiagonalTextBackground(text = if(mPrefs.getUserField("phone").length > 4) mPrefs.getUserLabel() + "  " + mPrefs.getUserField("phone") else mPrefs.getUserLabel())
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
        if(staticWatermarkShown) {
            showStaticWatermark()
        }else if (!started) {
            // A fresh Timer and task are created on each start because a cancelled Timer cannot be
            // rescheduled and a TimerTask cannot be scheduled twice.
            started = true
            watermarkTimer = Timer()
            scheduleWatermark()
            // The first watermark appears after watermarkInterval ms and then repeats every
            // watermarkInterval ms on the Timer's own thread.
            watermarkTimer!!.schedule(
                watermarkTask,
                watermarkInterval.toLong(),
                watermarkInterval.toLong()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        started = false
        // Cancelling discards the scheduled task; the watermark's pending hide on the Handler
        // still runs.
        watermarkTimer?.cancel()
    }


    override fun onDestroyView() {
        // Removes the same listener instances that bindMeetingState added, so the meeting no
        // longer calls into views after they are destroyed.
        meeting.removeStageEventsListener(stageListener)
        meeting.removeChatEventsListener(chatListener)
        meeting.removePollsEventListener(pollListener)
        super.onDestroyView()
    }

    companion object
}
