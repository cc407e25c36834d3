/*
 * Shows a quiz's summary (title, question count, time, marks and attempts) taken from intent
 * extras, and labels the start button by the quiz state. A start click reaches dispatchStart,
 * which stores the chosen quiz on the activity and routes through handleStart. A quiz already in
 * the STARTED state is loaded at once by an AssessmentLoader on the thread-pool executor.
 * Otherwise startOrShowInstructions either loads directly, when custom instructions are given but
 * contain no text, or opens QuizBottomSheetFragment with every value it needs in its arguments.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import java.util.Objects;

import app.databinding.QuizDetailsBinding;
import quiz.ui.QuizBottomSheetFragment;
import quiz.ui.QuizOverviewClickListener;
import app.assessment.AssessmentLoader;
import app.assessment.ReadStatus;

public class QuizOverviewActivity extends AppCompatActivity {
    /**
     * itemId, courseId, title and courseType are set in onCreate and replaced by dispatchStart on
     * a click, while index comes only from onCreate.
     */
    private String itemId, courseId, title, courseType,index;
    /**
     * isSample is read only in onCreate and passed on unchanged to the loader or to the
     * instructions sheet.
     */
    private boolean isDownloaded,isSample;
    private boolean isControlledFlow;
    private QuizDetailsBinding binding;

    private void closeClicked(View v) {
        finish();
    }

    /**
     * The start button's click (see QuizOverviewClickListener): the quiz it names becomes this
     * overview's quiz, and the quiz state, bookmark support, template and instructions are read
     * from the intent as onCreate does.
     */
    public static void dispatchStart(QuizOverviewActivity activity, String itemId, boolean isDownloaded,
                                     String title, boolean isCompleted, String courseId, String courseType,
                                     boolean showDefault, View v) {
        activity.itemId = itemId;
        activity.isDownloaded = isDownloaded;
        activity.title = title;
        activity.courseId = courseId;
        activity.courseType = courseType;
        Intent intent = activity.getIntent();
        activity.handleStart(intent.getStringExtra("QUIZ_STATE"), intent.getBooleanExtra("BOOKMARK_SUPPORT", false),
                intent.getStringExtra("TEMPLATE_TYPE"), isCompleted, intent.getStringExtra("ASSESSMENT_INSTRUCTION"),
                intent.getStringExtra("ASSESSMENT_OTHER_INSTRUCTION"), showDefault, v);
    }

    private void handleStart(String status,boolean bookmarkSupport, String templateType, boolean isCompleted,
                             String instructions, String otherInstructions, boolean showDefault, View v) {
        String statusStr = ReadStatus.STARTED.getLabel();

        String currentTitle = title;
        String currentItemId = itemId;
        String currentIndex=index;
        if (status.equals(statusStr))
            startQuizTask(currentTitle, currentItemId,currentIndex, bookmarkSupport, templateType,isCompleted);
        else {
            startOrShowInstructions(currentTitle, currentItemId,currentIndex,bookmarkSupport,isCompleted,instructions,otherInstructions,showDefault,templateType,status);
        }
    }

    private void startQuizTask(String title, String itemId,String index, boolean bookmarkSupport, String templateType, boolean isCompleted) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets the loader run in parallel rather than
        // queue behind other AsyncTasks on the default serial executor.
        AssessmentLoader assessmentLoader = new AssessmentLoader(this, title, itemId, courseId,
                courseType, false, bookmarkSupport, isDownloaded, isControlledFlow,index,isSample,isCompleted,templateType);
        assessmentLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void showInstructions(String title, String itemId, String index,
                                  boolean bookmarkSupport, boolean isCompleted, String instructions,
                                  String otherInstructions, boolean showDefault, String templateType, String status) {
        QuizBottomSheetFragment quizBottomSheetFragment = new QuizBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("TITLE", title);
        args.putString("ITEM_ID", itemId);
        args.putString("COURSE_ID", courseId);
        args.putString("COURSE_TYPE",courseType);
        args.putBoolean("IS_DOWNLOADED", isDownloaded);
        args.putBoolean("SOLUTION_MODE", false);
        args.putBoolean("IS_CONTROLLED_FLOW", isControlledFlow);
        args.putBoolean("IS_COMPLETED", isCompleted);
        args.putString("INDEX", index);
        args.putString("ASSESSMENT_INSTRUCTION", instructions);
        args.putString("ASSESSMENT_OTHER_INSTRUCTION", otherInstructions);
        args.putBoolean("SHOW_DEFAULT_INSTRUCTIONS", showDefault);
        args.putBoolean("BOOKMARK_SUPPORT", bookmarkSupport);
        args.putBoolean("IS_SAMPLE", isSample);
        args.putString("TEMPLATE_TYPE", templateType);
        args.putString("QUIZ_STATE", status);
        quizBottomSheetFragment.setArguments(args);
        quizBottomSheetFragment.show(getSupportFragmentManager(), "AssessmentInstructionDialogFragment");
    }

    private void bindQuizDetails(String questions, String time, String marks, String attempts,String title,String type) {
        // Marks equal to "0" hide the marks row, and Objects.equals accepts a missing marks value;
        // a "live" type hides the attempts row, so QUIZ_TYPE must be present.
        binding.tvTitle.setText(title);
        binding.tvTotalQuestions.setText(getString(R.string.total_question, questions));
        binding.tvTotalTime.setText(getString(R.string.total_time, time));
        if(Objects.equals(marks, "0")){
            binding.tvTotalMarks.setVisibility(View.GONE);
        }else {
            binding.tvTotalMarks.setText(getString(R.string.max_marks, marks)); }
        binding.tvTotalAttempts.setText(getString(R.string.total_attempts, attempts));
        if(type.equalsIgnoreCase("live")){
            binding.tvTotalAttempts.setVisibility(View.GONE);
        }
    }

    private void startOrShowInstructions(String currentTitle, String currentItemId,
                                         String currentIndex, boolean bookmarkSupport, boolean isCompleted,
                                         String instructions, String otherInstructions, boolean showDefault,
                                         String templateType, String statusStr) {
        // Only custom instructions (showDefault false, text given) are checked. Jsoup reduces them
        // to body text, so markup with no words such as "<p></p>" counts as empty and the quiz
        // loads directly. With default instructions or a null text the sheet is shown.
        if (!showDefault && instructions != null) {
            String asHtml = org.jsoup.Jsoup.parse(instructions).select("body").text();
            if (instructions.isEmpty() || asHtml.isEmpty()) {
                AssessmentLoader assessmentLoader = new AssessmentLoader(this, currentTitle, currentItemId,
                        courseId, courseType, false, bookmarkSupport, isDownloaded, isControlledFlow,currentIndex,isSample,isCompleted,templateType);
                assessmentLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
        }
        showInstructions(currentTitle, currentItemId, currentIndex,bookmarkSupport,isCompleted,instructions,otherInstructions,showDefault,templateType,statusStr);
    }

    private void updateStartLabel(String status) {
        // Only these three state names change the label, and any other state keeps the layout's
        // text; switching on a String needs QUIZ_STATE to be present.
        switch (status) {
            case "STARTED":
                binding.startBtn.setText(getString(R.string.resume_quiz));
                break;
            case "NOT_STARTED":
                binding.startBtn.setText(getString(R.string.start_quiz));
                break;
            case "ATTEMPT_AGAIN":
                binding.startBtn.setText(getString(R.string.attempt_again_quiz));
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_quiz_overview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.instructions, "instructions"));
        }
        Intent intent = getIntent();
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        title = intent.getStringExtra("TITLE");
        courseType=intent.getStringExtra("COURSE_TYPE");
        String templateType = intent.getStringExtra("TEMPLATE_TYPE");
        String currentIndex = intent.getStringExtra("INDEX");
        this.index=currentIndex;
        String instr = intent.getStringExtra("ASSESSMENT_INSTRUCTION");
        String defInstr = intent.getStringExtra("ASSESSMENT_OTHER_INSTRUCTION");
        String totalQuestions = intent.getStringExtra("TOTAL_QUESTIONS");
        String totalTime = intent.getStringExtra("TOTAL_TIME");
        String totalMarks = intent.getStringExtra("TOTAL_MARKS");
        String status = intent.getStringExtra("QUIZ_STATE");
        String attempts = intent.getStringExtra("TOTAL_ATTEMPTS");
        String type = intent.getStringExtra("QUIZ_TYPE");
        isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        isControlledFlow = intent.getBooleanExtra("IS_CONTROLLED_FLOW", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        boolean isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        // The default is true, so when the extra is missing the instructions check is skipped and
        // the sheet is always shown.
        boolean showDefault = intent.getBooleanExtra("SHOW_DEFAULT_INSTRUCTIONS", true);
        boolean bookmarkSupport = intent.getBooleanExtra("BOOKMARK_SUPPORT", false);
        bindQuizDetails(totalQuestions, totalTime, totalMarks, attempts,title,type);
        updateStartLabel(status);
        binding.clToolbar.setOnClickListener(this::closeClicked);
        // The listener holds the values read here, and the remaining intent extras are read again
        // by dispatchStart when the button is clicked.
        binding.startBtn.setOnClickListener(new QuizOverviewClickListener(this, itemId, isDownloaded, title,
                isCompleted, courseId, courseType, showDefault));
    }
}
