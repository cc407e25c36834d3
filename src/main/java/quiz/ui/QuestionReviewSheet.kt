/*
 * Shows a full-height bottom sheet that lists the session's questions as HTML in a web view.
 * onCreate reads the CourseSession singleton and the "name" argument, and sets a flag when the
 * session's testId equals "CAT_2023". That flag shows the section label and limits the list to the
 * named section. onCreateView binds the activity-scoped view model, then setupWebView sets up the
 * web view and its touch handling and loads the HTML from buildQuestionsHtml. Each question block
 * takes its text, group text and mark labels from the session, in the language key supplied by the
 * view model.
 */
package quiz.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.lifecycle.ViewModelProvider
import app.assessment.CourseSession
import app.databinding.QuestionReviewBinding
import app.util.TextFormatter
import app.viewmodels.QuizSummaryViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R

class QuestionReviewSheet: BottomSheetDialogFragment() {
    private var binding: QuestionReviewBinding? = null
    private var viewModel: QuizSummaryViewModel? = null
    private var dialog: BottomSheetDialog? = null
    private lateinit var assessmentDataManager: CourseSession
    private var sectionName: String? = ""
    private var isCatAssessment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        assessmentDataManager = CourseSession.getInstance()
        // Calling equals on a nullable testId gives false when testId is null, so the flag stays
        // off in that case.
        isCatAssessment = assessmentDataManager.testId.equals("CAT_2023")
        // This is read before super.onCreate and throws if the fragment was created without
        // arguments.
        sectionName = arguments!!.getString("name")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog!!.setOnShowListener { expandSheet(it) }
        dialog!!.context.setTheme(R.style.FullScreenBottomSheetDialog)
        return dialog!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = QuestionReviewBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(requireActivity())[QuizSummaryViewModel::class.java]
        // Giving the binding the view model lets layout expressions read from it directly.
        binding!!.viewModel = viewModel
        binding!!.sectionTv.visibility = if (isCatAssessment) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding!!.closeBtn.setOnClickListener(::onCloseClicked)
        setupWebView()
        return binding!!.root
    }

    private fun expandSheet(dialog: DialogInterface) {
        this.dialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onCloseClicked(view: View) {
        this.dialog!!.dismiss()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        setupWebViewTouch()
        val settings = binding!!.questionWebView.settings
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // Caching is turned off, and JavaScript and file access are turned on, for the generated
        // HTML that is loaded below.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowFileAccess = true
        settings.setSupportZoom(false)
        settings.javaScriptEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.loadsImagesAutomatically = true
        binding!!.questionWebView.isLongClickable = false
        val html = buildQuestionsHtml()
        // The HTML is passed in as UTF-8 with a base URL, so relative references inside the
        // question markup resolve against that base.
        binding!!.questionWebView.loadDataWithBaseURL("https://reader.example/readerapi/", html, "text/html", "UTF-8", null)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupWebViewTouch() {
        binding!!.questionWebView.setOnTouchListener { v, event -> onWebViewTouch(v, event) }
    }

    // Keeps the parent sheet from intercepting gestures while the web view is touched.
    private fun onWebViewTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The event still goes to the web view and its result is returned, so scrolling inside the
        // web view keeps working. Releasing the flag on up or cancel lets the sheet handle drags
        // again.
        return view.onTouchEvent(event)
    }


    /**
     * Walks an inclusive range of question indices and joins one HTML block per question, each
     * followed by a line break. Numbering restarts at 1 for the range, so a CAT section that
     * starts at index 20 labels its first block Q1, not Q21.
     */
    private fun buildQuestionsHtml(): String {
        val applicationLevel = ApplicationLevel.getInstance()
        // Both labels are fetched once, outside the loop, with a key name passed alongside each
        // resource id.
        val correctResponseString = applicationLevel.getLocalizedString(R.string.correct_response_mark_label, "correct_response_mark_label")
        val negativeMarkString = applicationLevel.getLocalizedString(R.string.negative_mark_label, "negative_mark_label")

        var questionsHtmlContent = ""
        val numberOfQuestions = assessmentDataManager.questionCount
        // Without a section, the range covers the whole session: 10 questions give indices 0..9. A
        // count of 0 gives the empty range 0..-1, and an empty string is returned.
        var lastQuestion = numberOfQuestions - 1
        var questionIndex = 0
        var questionNumber = 0
        // CAT assessments only show the questions of the current section.
        if (isCatAssessment) {
            // The section end is used as an inclusive bound, so it is taken as the index of the
            // section's last question.
            questionIndex = assessmentDataManager.indexOfSectionStart(sectionName)
            lastQuestion = assessmentDataManager.indexOfSectionEnd(sectionName)
        }


        for (i in questionIndex..lastQuestion) {
            questionNumber++

            val questionEntity = assessmentDataManager.getQuestion(i)
            val groupQuestion = questionEntity.isGroupQuestion
            // "def" is the key used for questions that are not multilingual. Multilingual
            // questions use the view model's current language key instead.
            var language: String? = "def"
            if (questionEntity.isMultiLangual) {
                language = viewModel!!.getLanguageKey().value
            }
            // A non-group question gets an empty group text, but its group_text div is still
            // emitted.
            val groupTxt = if (groupQuestion) {
                questionEntity.groupText[language]
            } else {
                ""
            }

            val penalty = questionEntity.penalty
            var positive = questionEntity.mark

            val partialMark = questionEntity.partialMark
            // A partial mark other than "0" is added in brackets: mark "3" with partialMark "1"
            // becomes "3[+1]".
            if (partialMark != "0") {
                positive = "$positive[+$partialMark]"
            }
            // The negative-mark span is included only when the penalty string is not "0";
            // otherwise only the correct-response mark appears.
            var question: String = if (penalty != "0") {
                """
     <div id="group_text">
     $groupTxt
     </div>${""" <div><div><span><strong>Q$questionNumber: </strong></span><span>${questionEntity.questionText[language]}</span></div><div style='color:#878C90' display:flex'><span style='border-right:1px solid #878C90;padding-right:4px; font-size:12px;'>$correctResponseString: <span class= 'positive'>$positive</span></span><span style='padding-left:4px; font-size:12px;'>$negativeMarkString: <span class= 'negative'>$penalty</span></span></div></div>
     """}"""
            } else {
                """
     <div id="group_text">
     $groupTxt
     </div>${""" <div><div><span><strong>Q$questionNumber: </strong></span><span>${questionEntity.questionText[language]}</span></div><div style='color:#878C90' display:flex'><span style='border-right:1px solid #878C90;padding-right:4px; font-size:12px;'>$correctResponseString: <span class= 'positive'>$positive</span></div></div>
     """}"""
            }
            question = TextFormatter.format(question)
            questionsHtmlContent += question + "<br/>"
        }
        return questionsHtmlContent
    }
}
