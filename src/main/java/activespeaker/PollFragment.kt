/*
 * Shows a live poll from a view model shared across the activity. It builds the answer rows for
 * the question type, tracks which option the user has picked, counts down to the poll's end time,
 * and switches the screen between the question, the verdict and per-option percentage panels as
 * view-model state changes. onViewCreated must create both lists and both adapters before it
 * registers any observer, because the observers call populateOptions and populateAnswerStats,
 * which use them. Status labels from errorStatus choose which panel is visible. pollDetail starts
 * the options and the timer, answerSubmitted switches to the statistics, and timerRestart re-arms
 * the countdown.
 */
package activespeaker

import adapter.OptionClickListener
import adapter.PollAnswerStatsAdapter
import adapter.PollOptionAdapter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.assessment.PollStatus
import app.assessment.QuestionType
import app.databinding.FragmentPollBinding
import app.fragments.BaseAppFragment
import app.viewmodels.PollViewModel
import com.galridex.reader.models.AnswerAttemptStat
import com.galridex.reader.models.PollAnswerOption
import com.witbox.courses.R

class PollFragment : BaseAppFragment() {

    /**
     * The single running countdown, null until a live poll arrives. Both callers of startCountDown
     * cancel the old timer first, so only one instance updates the timer label. The result
     * statuses also cancel it.
     */
    private var timer: CountDownTimer? = null

    private lateinit var binding: FragmentPollBinding
    private lateinit var viewModel: PollViewModel
    private lateinit var adapter: PollOptionAdapter
    private lateinit var pollAnswerStatsAdapter: PollAnswerStatsAdapter
    /**
     * Backing list for the options adapter. The same instance is changed in place and resubmitted,
     * and each submitList is followed by notifyDataSetChanged to force a redraw.
     */
    private lateinit var polloptionList: MutableList<PollAnswerOption>
    private lateinit var answerAttemptStatList: MutableList<AnswerAttemptStat>
    /**
     * Index of the last clicked option, or -1 when there is none. Single-answer types use it to
     * clear the previous pick. It goes back to -1 only when populateOptions rebuilds a non-empty
     * list.
     */
    private var selectedPosition: Int = -1

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attachToParent because the fragment manager adds the returned root to
        // the container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_poll, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The provider is scoped to requireActivity(), so any other fragment of the same activity
        // that asks for PollViewModel gets this same instance and its state.
        viewModel = ViewModelProvider(requireActivity()).get(PollViewModel::class.java)
        binding.viewModel = viewModel

        polloptionList = ArrayList()
        answerAttemptStatList = ArrayList()

        // Adapters must exist before observeViewModel, since an observer can fire at once with a
        // value that is already cached and reach populateOptions.
        setupRecyclerViews()
        observeViewModel()
    }

    private fun setupRecyclerViews() {

        // Toggles the clicked option and mirrors the change into the view model's selection. For
        // single-answer and true/false polls, a different earlier pick is cleared. Example: A at
        // index 0 is picked, then C at index 2 is clicked. C turns on and selectOption runs for C,
        // 0 differs from 2 so A is turned off and deselected, and selectedPosition becomes 2.
        // Clicking C again only toggles C off.
        adapter = PollOptionAdapter(OptionClickListener { option: PollAnswerOption, position: Int ->

            option.selected = !option.selected!!

            if (option.selected!!) {
                viewModel.selectOption(option.option)
            } else {
                viewModel.deselectOption(option.option)
            }

            // Requires pollDetail to hold a value when a click arrives; multiple-correct polls
            // skip this block and keep every pick.
            if (viewModel.pollDetail.value!!.type == QuestionType.SINGLE_CORRECT.label
                || viewModel.pollDetail.value!!.type == QuestionType.BINARY_CHOICE.label
            ) {
                if (selectedPosition != -1 && selectedPosition != position) {

                    // Deselect the already selected option.
                    polloptionList[selectedPosition].selected = false
                    viewModel.deselectOption(polloptionList[selectedPosition].option)
                    adapter.notifyItemChanged(selectedPosition)
                }
            }

            selectedPosition = position
            adapter.notifyItemChanged(position)

            // Submit is enabled only while the view model still holds at least one selected
            // option, so deselecting the last pick disables it again.
            setSubmitEnabled(!viewModel.selectedOptions.isNullOrEmpty())
        })
        binding.optionsRv.adapter = adapter

        pollAnswerStatsAdapter = PollAnswerStatsAdapter(viewModel)
        binding.answersRv.adapter = pollAnswerStatsAdapter

        // Starts disabled; only the click handler can enable it.
        setSubmitEnabled(false)
    }

    private fun observeViewModel() {

        // Each non-empty status label picks one screen state. A null or empty label only hides the
        // explanation panel, and an unrecognised label changes nothing.
        viewModel.errorStatus.observe(viewLifecycleOwner, Observer { status ->
            if (!status.isNullOrEmpty()) {
                // No active poll: show the empty-state background, hide the status, the question,
                // the title and the stats, and stop the countdown.
                if (status == PollStatus.NO_POLL.label) {
                    binding.pollOptionsContainer.background =
                        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_poll_empty)
                    binding.pollStatus.visibility = View.GONE
                    binding.pollExplanation.setText(getResources().getString(R.string.poll_not_active))
                    binding.pollExplanationContainer.visibility = View.VISIBLE
                    binding.pollContainer.visibility = View.GONE
                    binding.explanationTitle.visibility = View.GONE
                    binding.answerStatsContainer.visibility = View.GONE
                    timer?.cancel()
                } else if (status == PollStatus.CORRECT.label) {
                    if (!viewModel.pollDetail.value!!.includeInLeaderBoard) {
                        binding.pollExplanationContainer.visibility = View.GONE
                        viewModel.submitAnswer()
                    } else {
                        binding.pollOptionsContainer.background = AppCompatResources.getDrawable(
                            requireContext(),
                            R.drawable.ic_poll_success
                        )
                        binding.pollStatus.setText(getResources().getString(R.string.well_done))
                        binding.pollStatus.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.poll_text_green
                            )
                        )
                        binding.pollStatus.visibility = View.VISIBLE
                        binding.pollExplanation.setText(
                            getResources().getString(
                                R.string.correct_poll_answer,
                                joinCorrectAnswers(viewModel.pollAnswerStats.value!!.correctAnswers)
                            )
                        )
                        binding.pollExplanationContainer.visibility = View.VISIBLE
                    }
                    binding.pollContainer.visibility = View.GONE
                    binding.explanationTitle.visibility = View.GONE
                    timer?.cancel()

                } else if (status == PollStatus.INCORRECT.label) {
                    if (!viewModel.pollDetail.value!!.includeInLeaderBoard) {
                        binding.pollExplanationContainer.visibility = View.GONE
                        viewModel.submitAnswer()
                    } else {
                        binding.pollOptionsContainer.background = AppCompatResources.getDrawable(
                            requireContext(),
                            R.drawable.ic_poll_error
                        )
                        binding.pollStatus.setText(getResources().getString(R.string.wrong_answer))
                        binding.pollStatus.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.poll_text_red
                            )
                        )
                        binding.pollStatus.visibility = View.VISIBLE
                        binding.pollExplanation.setText(
                            getResources().getString(
                                R.string.correct_poll_answer,
                                joinCorrectAnswers(viewModel.pollAnswerStats.value!!.correctAnswers)
                            )
                        )
                        binding.pollExplanationContainer.visibility = View.VISIBLE
                    }
                    binding.pollContainer.visibility = View.GONE
                    binding.explanationTitle.visibility = View.GONE
                    timer?.cancel()

                } else if (status == PollStatus.TIME_UP.label) {
                    if (!viewModel.pollDetail.value!!.includeInLeaderBoard) {
                        binding.pollExplanationContainer.visibility = View.GONE
                        viewModel.submitAnswer()
                    } else {
                        binding.pollOptionsContainer.background = AppCompatResources.getDrawable(
                            requireContext(),
                            R.drawable.ic_poll_timeup
                        )
                        binding.pollStatus.setText(getResources().getString(R.string.time_up))
                        binding.pollStatus.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.poll_text_purple
                            )
                        )
                        binding.pollStatus.visibility = View.VISIBLE
                        if (viewModel.pollAnswerStats.value != null
                            && !viewModel.pollAnswerStats.value!!.correctAnswers.isNullOrEmpty()
                        ) {
                            binding.pollExplanation.setText(
                                getResources().getString(
                                    R.string.correct_poll_answer,
                                    joinCorrectAnswers(viewModel.pollAnswerStats.value!!.correctAnswers)
                                )
                            )
                        }
                        binding.pollExplanationContainer.visibility = View.VISIBLE
                    }
                    binding.pollContainer.visibility = View.GONE
                    binding.explanationTitle.visibility = View.GONE
                    timer?.cancel()

                } else if (status == PollStatus.POLL_RECEIVED.label) {
                    binding.pollExplanationContainer.visibility = View.GONE
                    binding.pollContainer.visibility = View.VISIBLE
                }
            } else {
                binding.pollExplanationContainer.visibility = View.GONE
            }
        })

        // Starts only polls that are active and still open. Example: endEpoch 10 000 ms after now
        // gives timeLeft 10000, so the options are rebuilt and a fresh 10-second countdown
        // replaces the old one. An expired or inactive poll leaves the current screen untouched.
        viewModel.pollDetail.observe(viewLifecycleOwner, Observer { poll ->
            if (poll != null) {
                val timeLeft = poll.endEpoch - System.currentTimeMillis()
                if (timeLeft > 0L && poll.active) {
                    populateOptions(poll.pollOptions, poll.type)
                    timer?.cancel()
                    startCountDown(timeLeft)
                }
            }
        })

        // After submission the option list is replaced with percentage rows. This is skipped if no
        // poll detail is cached.
        viewModel.answerSubmitted.observe(viewLifecycleOwner, Observer { isSubmitted ->
            if (isSubmitted) {
                if (viewModel.pollDetail.value != null) {
                    populateAnswerStats(
                        viewModel.pollDetail.value!!.pollOptions,
                        viewModel.pollDetail.value!!.type
                    )
                    binding.optionsRv.visibility = View.GONE
                    binding.pollExplanationContainer.visibility = View.GONE
                    binding.answerStatsContainer.visibility = View.VISIBLE
                }
            }
        })

        // Recomputes the remaining time from the poll's endEpoch rather than resuming, so the
        // label matches the wall clock. It requires pollDetail to be non-null.
        viewModel.timerRestart.observe(viewLifecycleOwner, Observer { restart ->
            if (restart) {
                timer?.cancel()
                val timeLeft =
                    viewModel.pollDetail.value!!.endEpoch - System.currentTimeMillis()
                startCountDown(timeLeft)
            }
        })
    }


    /**
     * Appends letter options in order, one per number, without clearing first; populateOptions
     * does the clearing. Example: 4 gives A, B, C, D. Counts above 6 stop at F, and 0 or a
     * negative count adds nothing because the range is empty.
     */
    private fun addPollOptions(optionCount: Int) {

        for (optionNum in 1..optionCount) {
            var option: String? = null
            when (optionNum) {
                1 -> {
                    option = "A"
                }
                2 -> {
                    option = "B"
                }
                3 -> {
                    option = "C"
                }
                4 -> {
                    option = "D"
                }
                5 -> {
                    option = "E"
                }
                6 -> {
                    option = "F"
                }
            }

            if (option == null) {
                continue
            }

            polloptionList.add(PollAnswerOption(option))
        }
    }

    /**
     * Adds one percentage row per letter up to optionCount, and a letter missing from the map
     * counts as 0. Example: 4 options, 20 attempts and {A:5, C:15} give A 25, B 0, C 75, D 0.
     */
    private fun addStatsForOptions(
        optionCount: Int,
        totalAttempts: Int,
        answerAttemptCount: Map<String, Int>
    ) {

        for (optionNum in 1..optionCount) {
            var option: String? = null
            var count: Int?
            when (optionNum) {
                1 -> {
                    option = "A"
                }
                2 -> {
                    option = "B"
                }
                3 -> {
                    option = "C"
                }
                4 -> {
                    option = "D"
                }
                5 -> {
                    option = "E"
                }
                6 -> {
                    option = "F"
                }
            }

            if (option == null) {
                continue
            }

            count = answerAttemptCount[option]
            if (count == null)
                count = 0

            answerAttemptStatList.add(
                AnswerAttemptStat(
                    option,
                    calculatePercentage(count, totalAttempts)
                )
            )
        }
    }


    /**
     * Integer division truncates, so 1 of 3 gives 33. A zero total returns 0 instead of dividing
     * by zero.
     */
    private fun calculatePercentage(num: Int, total: Int): Int {
        if (total == 0) {
            return 0
        }
        return (num * 100) / total
    }

    /**
     * Joins with ", " between items and none after the last. Example: ["A","C"] gives "A, C" and
     * ["B"] gives "B". Null or empty input gives an empty string.
     */
    private fun joinCorrectAnswers(list: List<String>?): String {

        var correctAnswers = ""
        if (list != null) {
            val builder = StringBuilder()
            for (index in 1..list.size) {
                builder.append(
                    if (list.size > 1 && index != list.size) list[index - 1] + ", " else list[index - 1]
                )
            }
            correctAnswers = builder.toString()
        }

        return correctAnswers
    }

    /**
     * Sets the hint above the options by question type. True/false hides it, and an unknown type
     * leaves it as it was. The leaderboard check runs last so it overrides the type, and it needs
     * pollDetail to be set.
     */
    private fun updateOptionLabels(type: String?) {

        if (!type.isNullOrEmpty()) {

            if (type == QuestionType.BINARY_CHOICE.label) {
                binding.explanationTitle.visibility = View.GONE
            } else if (type == QuestionType.SINGLE_CORRECT.label) {
                binding.explanationTitle.visibility = View.VISIBLE
                binding.explanationTitle.setText(getResources().getString(R.string.single_correct_answers))
            } else if (type == QuestionType.MULTIPLE_CORRECT.label) {
                binding.explanationTitle.visibility = View.VISIBLE
                binding.explanationTitle.setText(getResources().getString(R.string.multiple_correct_answers))
            }

            // Do not show explanation if the poll does not have corresponding flag set.
            if (!viewModel.pollDetail.value!!.includeInLeaderBoard) {
                binding.explanationTitle.visibility = View.GONE
            }
        }
    }

    /**
     * Disabled state also swaps the tint from colorPrimary to colorDisabled.
     */
    private fun setSubmitEnabled(enabled: Boolean) {
        binding.submitBtn.isEnabled = enabled
        binding.submitBtn.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            if (enabled) R.color.colorPrimary else R.color.colorDisabled
        )
    }

    /**
     * Rebuilds the statistics rows from the view model's attempt counts. True/false uses the keys
     * "True" and "False", and the other types use letters. With an empty or null map every row
     * shows 0. The placeholder maps do not limit the rows: addStatsForOptions still emits every
     * letter up to optionCount and counts missing keys as 0. An unrecognised type produces an
     * empty list.
     */
    private fun populateAnswerStats(optionCount: Int, type: String) {

        // Clearing first keeps a repeated submission from stacking duplicate rows.
        if (answerAttemptStatList.isNotEmpty()) {
            answerAttemptStatList.clear()
        }

        val statsResponse = viewModel.pollAnswerStats.value
        // The !! throws if stats have not arrived yet.
        val answerAttemptCount: Map<String, Int>? = statsResponse!!.answerAttempts
        val totalAttempts = statsResponse.totalAttempts
        val countKey: String

        if (!answerAttemptCount.isNullOrEmpty()) {
            when (type) {
                QuestionType.BINARY_CHOICE.label -> {
                    countKey = "True"
                    // For True
                    var count = answerAttemptCount[countKey]
                    if (count == null)
                        count = 0
                    answerAttemptStatList.add(
                        AnswerAttemptStat(
                            "True",
                            calculatePercentage(count, totalAttempts)
                        )
                    )
                    // For False
                    count = answerAttemptCount["False"]
                    if (count == null)
                        count = 0
                    answerAttemptStatList.add(
                        AnswerAttemptStat(
                            "False",
                            calculatePercentage(count, totalAttempts)
                        )
                    )
                }
                QuestionType.SINGLE_CORRECT.label,
                QuestionType.MULTIPLE_CORRECT.label -> {
                    addStatsForOptions(optionCount, totalAttempts, answerAttemptCount)
                }
            }
        } else {
            when (type) {
                QuestionType.BINARY_CHOICE.label -> {
                    answerAttemptStatList.add(
                        AnswerAttemptStat(
                            "True",
                            calculatePercentage(0, totalAttempts)
                        )
                    )
                    answerAttemptStatList.add(
                        AnswerAttemptStat(
                            "False",
                            calculatePercentage(0, totalAttempts)
                        )
                    )
                }
                QuestionType.SINGLE_CORRECT.label -> {
                    addStatsForOptions(
                        optionCount,
                        totalAttempts,
                        mapOf("A" to 0, "B" to 0, "C" to 0, "D" to 0)
                    )
                }
                QuestionType.MULTIPLE_CORRECT.label -> {
                    addStatsForOptions(
                        optionCount,
                        totalAttempts,
                        mapOf("A" to 0, "B" to 0, "C" to 0, "D" to 0, "E" to 0)
                    )
                }
            }
        }

        // The list is the same mutated instance, so the explicit notify is what redraws the rows.
        pollAnswerStatsAdapter.submitList(answerAttemptStatList)
        pollAnswerStatsAdapter.notifyDataSetChanged()
        binding.answersRv.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the option rows for a newly received poll and drops any previous selection.
     * True/false gets two fixed rows, single- and multiple-correct get letters, and any other type
     * leaves the list empty.
     */
    private fun populateOptions(optionCount: Int, type: String) {

        if (polloptionList.isNotEmpty()) {
            polloptionList.clear()
            selectedPosition = -1
        }

        if (type == QuestionType.BINARY_CHOICE.label) {
            polloptionList.add(PollAnswerOption("True"))
            polloptionList.add(PollAnswerOption("False"))
        } else if (type == QuestionType.SINGLE_CORRECT.label
            || type == QuestionType.MULTIPLE_CORRECT.label
        ) {
            addPollOptions(optionCount)
        }

        adapter.submitList(polloptionList)
        adapter.notifyDataSetChanged()

        binding.optionsRv.visibility = View.VISIBLE
        // Reads the poll number and type from the cached detail, not from the parameters, so
        // pollDetail must be set.
        binding.pollNumber.text = "Poll " + viewModel.pollDetail.value!!.pollNumber
        updateOptionLabels(viewModel.pollDetail.value!!.type)
    }

    private fun startCountDown(timeLeft: Long) {
        // Ticks once per second; each tick rewrites the label.
        timer = PollCountDownTimer(timeLeft, 1000)
        timer!!.start()
    }

    /**
     * Declared inner so its callbacks can reach binding and viewModel of the enclosing fragment.
     */
    private inner class PollCountDownTimer internal constructor(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Example: 125 000 ms gives seconds 125 % 60 = 5 and minutes 2, shown as "02:05".
            // Hours are dropped by the % 60, so 62 minutes shows as "02:00".
            val seconds = (millisUntilFinished / 1000).toInt() % 60
            val minutes = (millisUntilFinished / (1000 * 60) % 60).toInt()

            var secondString = (seconds).toString()
            var minuteString: String? = (minutes).toString()

            if (seconds < 10) {
                secondString = "0$secondString"
            }

            if (minutes < 10) {
                minuteString = "0$minuteString"
            }

            binding.timer.text = "$minuteString:$secondString"
        }

        /**
         * Reports zero remaining time to the view model instead of changing the label or the
         * panels itself.
         */
        override fun onFinish() {
            viewModel.setRemainingTime(0)
        }
    }
}
