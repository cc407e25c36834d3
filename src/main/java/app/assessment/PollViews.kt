/*
 * Data-binding adapters for a poll screen. Generated binding code calls each public method when
 * its XML attributes change, and the method sets visibility, text, colour or background on a
 * single view. Poll state arrives as plain strings that are compared against PollStatus and
 * QuestionType labels. The option-level adapters share one three-way rule: an option in the result
 * list is green, an option in optionTexts is red, and any other option is grey. Those adapters do
 * nothing when the result list is null or empty. A private helper builds the comma-separated
 * answer text.
 */
package app.assessment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.witbox.courses.R

object PollViews {
    /**
     * The group is shown only when the state equals the POLL_RECEIVED label. Any other string,
     * including an empty one, hides it. Hiding a ConstraintLayout Group hides every view it
     * references.
     */
    @BindingAdapter("isPollGroupVisible")
    @JvmStatic
    fun setGroupVisibilityByPollState(
        group: Group,
        pollState: String
    ) {
        val visibility = if (pollState == PollStatus.POLL_RECEIVED.label) View.VISIBLE else View.GONE
        group.visibility = visibility
    }

    @BindingAdapter("hasPoll", "isReceivedPoll", "showPollResult")
    @JvmStatic
    fun setLayoutVisibilityByResult(
        constraintLayout: ConstraintLayout,
        hasPoll: Boolean,
        isReceivedPoll : Boolean,
        showPollResult : String
    ) {
        // Because && binds tighter than ||, the layout is visible in only two cases. Either the
        // state is NO_POLL while both hasPoll and isReceivedPoll are false, or isReceivedPoll is
        // true while hasPoll is false, whatever the state string is. Every other combination hides
        // it.
        if(showPollResult == PollStatus.NO_POLL.label && !hasPoll && !isReceivedPoll || (!hasPoll && isReceivedPoll)){
            constraintLayout.visibility = View.VISIBLE
        }else{
            constraintLayout.visibility = View.GONE
        }
    }

    /**
     * Both a POLL_RECEIVED state and hasPoll true are needed to show the text. If either fails,
     * the text is hidden.
     */
    @BindingAdapter("isQuitButtonVisible", "hasPoll")
    @JvmStatic
    fun setTextVisibilityForReceived(
        textView: TextView,
        pollState: String,
        hasPoll: Boolean
        ) {
        val visibility = if (pollState == PollStatus.POLL_RECEIVED.label && hasPoll) View.VISIBLE else View.GONE
        textView.visibility = visibility
    }

    /**
     * With requireAll = true, binding uses this adapter only when the layout sets all four
     * attributes. The value bound to selectedOptionTexts is the one passed in as option.
     */
    @BindingAdapter("optionPollResult","optionTexts","percentage","selectedOptionTexts", requireAll = true)
    @JvmStatic
    fun setOptionPercentText(
        textView: TextView,
        optionPollResult: List<String>?,
        optionTexts: MutableList<String>?,
        percentage: Int?,
        option: String
    ) {
        // The colour changes only when the result list is non-null and non-empty; otherwise the
        // previous colour stays. The percentage text below is written in every case.
        optionPollResult?.let { optionPollResult ->
            if (optionPollResult.isNotEmpty()) {
                val color = when {
                    optionPollResult.contains(option) -> ContextCompat.getColor(textView.context, R.color.poll_text_green)
                    // optionTexts is read only when option is not among the results, so it must be
                    // non-null whenever that branch is reached.
                    optionTexts!!.contains(option) -> ContextCompat.getColor(textView.context, R.color.poll_text_red)
                    else -> ContextCompat.getColor(textView.context, R.color.poll_text_grey)
                }
                textView.setTextColor(color)
            }
        }
        textView.text = "${percentage}%"

    }

    @BindingAdapter("selectedPollPercent")
    @JvmStatic
    fun setProgressPercent(
        linearProgressIndicator: LinearProgressIndicator,
        percent: Double
    ){
        // toInt drops the fraction, so 66.7 becomes 66. The indicator's own maximum then decides
        // how full the bar is drawn.
        linearProgressIndicator.progress = percent.toInt()
    }

    @BindingAdapter("selectedOption")
    @JvmStatic
    fun setOptionStyle(
        textView: TextView,
        isSelectedOption: Boolean
    ) {
        // A selected option gets the grey rounded background with black text. Any other option
        // gets the unselected background with white text.
        if (isSelectedOption) {
            textView.background = AppCompatResources.getDrawable(textView.context, R.drawable.bg_rounded_corner_grey)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.black))
        } else {
            textView.background =
                AppCompatResources.getDrawable(textView.context, R.drawable.bg_unselected_poll_option)
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.white))
        }
    }

    /**
     * The background follows the same green, red or grey rule as the text colour, with option
     * supplied by selectedOptionTexts. A null option is simply not found in either list and falls
     * through to the unselected drawable. A null or empty result list leaves the background
     * untouched.
     */
    @BindingAdapter("optionBacked","optionTexts","selectedOptionTexts")
    @JvmStatic
    fun setOptionBackground(
        constraintLayout: ConstraintLayout,
        optionPollResult: List<String>?,
        optionTexts: MutableList<String>?,
        option : String?
    ) {
        optionPollResult?.let { optionPollResult ->
            if (optionPollResult.isNotEmpty()) {
                val drawable: Drawable? = when {
                    optionPollResult.contains(option) -> ContextCompat.getDrawable(
                        constraintLayout.context,
                        R.drawable.bg_green_poll_option
                    )
                    optionTexts!!.contains(option) -> ContextCompat.getDrawable(
                        constraintLayout.context,
                        R.drawable.bg_red_poll_option
                    )
                    else -> ContextCompat.getDrawable(
                        constraintLayout.context,
                        R.drawable.bg_unselected_poll_option
                    )
                }
                constraintLayout.background = drawable
            }
        }
    }


    /**
     * This applies the same colour choice as setOptionPercentText but never changes the text. A
     * null or empty result list leaves the colour as it was.
     */
    @BindingAdapter("optionResultColor","optionTexts","selectedOptionTexts")
    @JvmStatic
    fun setOptionTextColor(
        textView: TextView,
        optionPollResult: List<String>?,
        optionTexts: MutableList<String>?,
        option : String?
    ) {
        optionPollResult?.let { optionPollResult ->
            if (optionPollResult.isNotEmpty()) {
                val color = when {
                    optionPollResult.contains(option) ->
                        ContextCompat.getColor(textView.context, R.color.poll_text_green)

                    optionTexts!!.contains(option) ->
                        ContextCompat.getColor(textView.context, R.color.poll_text_red)

                    else ->
                        ContextCompat.getColor(textView.context, R.color.poll_text_grey)
                }
                textView.setTextColor(color)
            }
        }
    }

    @BindingAdapter("pollQuestionNumber")
    @JvmStatic
    fun setPollTitle(
        textView: TextView,
        questionNumber: Int
    ) {
        // Zero is treated as having no question number. For example, 3 gives "Poll 3", while 0
        // uses the generic polls string resource.
        val pollTitle = if (questionNumber != 0) {
            "Poll ${questionNumber}"
        } else {
            textView.resources.getString(R.string.polls)
        }
        textView.text = pollTitle
    }


    @BindingAdapter("pollShowResult")
    @JvmStatic
    fun setResultText(
        textView: TextView, pollState: String
    ) {
        // An empty state or NO_POLL hides the text. Only the CORRECT, INCORRECT and TIME_UP states
        // write a message and show the view.
        if (pollState.isNotEmpty() && pollState != PollStatus.NO_POLL.label) {
            val resultText = when {
                pollState == PollStatus.CORRECT.label -> textView.context.resources.getString(R.string.well_done)
                pollState == PollStatus.INCORRECT.label -> textView.context.resources.getString(R.string.wrong_answer)
                pollState == PollStatus.TIME_UP.label -> textView.context.resources.getString(R.string.time_up)
                else -> {
                    // Any other non-empty state returns early, leaving the text and visibility
                    // exactly as previously bound.
                    return
                }
            }
            textView.text = resultText
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }

    }

    @BindingAdapter("pollShowResultIcon")
    @JvmStatic
    fun setPollIcon(imageView: ImageView, result: String?) {
        // A null or empty result hides the image. A recognised state sets the background. An
        // unrecognised non-empty string leaves both background and visibility unchanged.
        if(!result.isNullOrEmpty()) {
            when(result){
                (PollStatus.NO_POLL.label) -> imageView.background = AppCompatResources.getDrawable(imageView.context, R.drawable.ic_poll_empty)
                (PollStatus.CORRECT.label) -> imageView.background = AppCompatResources.getDrawable(imageView.context, R.drawable.ic_poll_empty)
                (PollStatus.INCORRECT.label) -> imageView.background = AppCompatResources.getDrawable(imageView.context, R.drawable.ic_poll_empty)
                (PollStatus.TIME_UP.label) -> imageView.background = AppCompatResources.getDrawable(imageView.context, R.drawable.ic_poll_empty)
            }
        }else{
            imageView.visibility = View.GONE
        }
    }

    @BindingAdapter("pollAnswerText","correctPollAnswer")
    @JvmStatic
    fun setAnswerText(
        textView: TextView, result: String?, correctAnswer: List<String>?
    ) {
        // NO_POLL shows the not-active message. The three result states format correct_poll_answer
        // with the joined correct answers. An unrecognised non-empty state keeps the old text but
        // is still made visible below.
        if(!result.isNullOrEmpty()) {
            when(result){
                (PollStatus.NO_POLL.label) ->{
                    textView.text = textView.context.resources.getString(R.string.poll_not_active)
                }
                (PollStatus.CORRECT.label) ->{
                    textView.text = textView.context.resources.getString(R.string.correct_poll_answer, joinWithCommas(correctAnswer))
                }
                (PollStatus.INCORRECT.label) ->{
                    textView.text = textView.context.resources.getString(R.string.correct_poll_answer, joinWithCommas(correctAnswer))
                }
                (PollStatus.TIME_UP.label) ->{
                    textView.text = textView.context.resources.getString(R.string.correct_poll_answer, joinWithCommas(correctAnswer))
                }
            }
            textView.visibility = View.VISIBLE
        }else{
            textView.visibility = View.GONE
        }
    }

    /**
     * A null list returns an empty string.
     */
    private fun joinWithCommas(list: List<String>?): String {
        list?.let {
            val sb = StringBuilder()
            for (i in 1..it.size) {
                // A separator is appended after every element except the last. ["A", "B", "C"]
                // yields "A, B, C", and ["A"] yields "A". An empty list makes 1..0 run no
                // iterations and returns "".
                sb.append(if (it.size > 1 && i != it.size) it.get(i - 1) + ", " else it.get(i - 1))
            }
            return sb.toString()
        }
        return ""
    }

    /**
     * The indicator is coloured by the same rule as the option text, using the green, red or grey
     * indicator colours.
     */
    @BindingAdapter("optionPollResult","optionTexts","selectedOptionTexts")
    @JvmStatic
    fun setIndicatorColors(
        progressIndicator: LinearProgressIndicator,
        optionPollResult: List<String>?,
        optionTexts: MutableList<String>?,
        option: String?
    ) {
        optionPollResult?.let { optionPollResult ->
            if (optionPollResult.isNotEmpty()) {
                 when {
                    optionPollResult.contains(option) -> {
                        progressIndicator.setIndicatorColor(ContextCompat.getColor(progressIndicator.context, R.color.indicator_green_color))
                    }

                    optionTexts!!.contains(option) -> {
                        progressIndicator.setIndicatorColor(ContextCompat.getColor(progressIndicator.context, R.color.indicator_red_color))
                    }

                    else -> {
                        progressIndicator.setIndicatorColor(ContextCompat.getColor(progressIndicator.context, R.color.indicator_grey_color))
                    }
                }
                // The track is made transparent only on this non-empty path. With no results, both
                // the indicator and track colours stay as they were.
                progressIndicator.setTrackColor(ContextCompat.getColor(progressIndicator.context,R.color.transparent))
            }
        }
    }

    @BindingAdapter("baseQuestionType")
    @JvmStatic
    fun setQuestionTypeText(textView: TextView, baseQuestionType: String?) {
        // BINARY_CHOICE hides the label. SINGLE_CORRECT and MULTIPLE_CORRECT show it with their
        // own strings. A null, empty or unknown type leaves the view untouched, because return@let
        // only leaves the lambda, which is the method's last statement.
        baseQuestionType?.let {
            if (it.isNotEmpty()) {
                when (it) {
                    QuestionType.BINARY_CHOICE.label -> {
                        textView.visibility = View.GONE
                    }
                    QuestionType.SINGLE_CORRECT.label -> {
                        textView.visibility = View.VISIBLE
                        textView.text = textView.context.resources.getString(R.string.single_correct_answers)
                    }
                    QuestionType.MULTIPLE_CORRECT.label -> {
                        textView.visibility = View.VISIBLE
                        textView.text = textView.context.resources.getString(R.string.multiple_correct_answers)
                    }
                    else -> return@let
                }
            }
        }
    }

}
