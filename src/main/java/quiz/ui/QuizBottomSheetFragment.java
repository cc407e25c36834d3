/*
 * Shows a full-screen bottom sheet with quiz instructions in a web view and decides, from fragment
 * arguments, whether a tap closes the sheet, shows a consent step or starts the quiz. onCreateView
 * copies the arguments into fields, builds the instruction HTML and wires the buttons; the click
 * handlers later read those fields. A quiz starts only by running an AssessmentLoader on the
 * thread-pool executor, either from the positive button once the checkbox is ticked or from the
 * duration label when no consent step applies. onViewCreated keeps the sheet expanded after each
 * layout pass.
 */
package quiz.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.witbox.courses.R;

import java.util.Objects;

import app.assessment.AssessmentLoader;
import app.assessment.ReadStatus;
import app.databinding.AssessmentInstructionDialogBinding;

public class QuizBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Inflated in onCreateView; every other method reaches its views through it, so none may run
     * before onCreateView.
     */
    private AssessmentInstructionDialogBinding binding;
    private String itemId;
    private String title;
    private String courseId;
    private String courseType;
    private String index;
    private AssessmentLoader submitTask;
    private boolean isSample;
    private boolean isDownloaded;

    /**
     * Replaced by the ASSESSMENT_INSTRUCTION argument and possibly prefixed in onCreateView; this
     * is the HTML the web view shows on open and when the negative button is tapped.
     */
    private String instructionHtml = "";

    private String otherInstructionHtml = "";
    /**
     * Stays empty unless SHOW_DEFAULT_INSTRUCTIONS is true, so the prefix built in onCreateView
     * then holds only the swipe hint.
     */
    private String defaultInstructionsHtml = "";

    private boolean solutionMode;
    private boolean controlledFlow;
    /**
     * True only when TEMPLATE_TYPE is exactly the empty string; a missing (null) template type
     * counts as having a template.
     */
    private boolean noTemplate = false;
    /**
     * Kept from onCreateDialog so that handleNextAction can dismiss the sheet directly.
     */
    private BottomSheetDialog dialog;

    /**
     * The sheet's container is looked up by the Material design_bottom_sheet id; setting its
     * behaviour to expanded stops the dialog resting at the half-height peek state.
     */
    private void expandBottomSheet() {
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout sheet = dialog.findViewById(
                    R.id.design_bottom_sheet);
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme is set on the dialog's context after super creates it, so the sheet uses the
        // full-screen style.
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        Dialog final_dialog = dialog;
        final_dialog.getContext().setTheme(R.style.FullScreenBottomSheetDialog);
        return final_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = AssessmentInstructionDialogBinding.inflate(inflater, container, false);
        String quizState = getArguments().getString("QUIZ_STATE");
        String templateType = getArguments().getString("TEMPLATE_TYPE");
        // Objects.equals tolerates a null template type, which yields false here rather than a
        // NullPointerException.
        noTemplate = Objects.equals(templateType, "");
        itemId = getArguments().getString("ITEM_ID");
        courseId = getArguments().getString("COURSE_ID");
        title = getArguments().getString("TITLE");
        courseType = getArguments().getString("COURSE_TYPE");
        index = getArguments().getString("INDEX");
        instructionHtml = getArguments().getString("ASSESSMENT_INSTRUCTION");
        otherInstructionHtml = getArguments().getString("ASSESSMENT_OTHER_INSTRUCTION");
        isDownloaded = getArguments().getBoolean("IS_DOWNLOADED", false);
        solutionMode = getArguments().getBoolean("SOLUTION_MODE", false);
        controlledFlow = getArguments().getBoolean("IS_CONTROLLED_FLOW", false);
        isSample = getArguments().getBoolean("IS_SAMPLE", false);
        boolean isCompleted = getArguments().getBoolean("IS_COMPLETED", false);
        boolean showInstructions = getArguments().getBoolean("IS_VIEW_INSTRUCTIONS", false);
        // Unlike the other flags, this one defaults to true, so the default text is built unless
        // the caller explicitly turns it off.
        boolean showDefaultInstructions = getArguments().getBoolean("SHOW_DEFAULT_INSTRUCTIONS", true);
        boolean bookmarkSupport = getArguments().getBoolean("BOOKMARK_SUPPORT", false);
        if (showDefaultInstructions) {
        defaultInstructionsHtml = "" + getString(R.string.quiz_instructions1) +
                "" + getString(R.string.quiz_instructions2) + "" +
                getString(R.string.quiz_instructions3) + "" +
                getString(R.string.quiz_instructions4) + "</div>";}

        // For templated quizzes, a swipe hint and the default instructions are placed before the
        // caller's instructions. It must happen before setupWebView, which loads instructionHtml
        // as it stands.
        if(!noTemplate) {
            String nextQuestion = "<div><center><img src=\"file:///android_asset/swipe.gif\"></br><b>" + getString(R.string.quiz_instructions_next_question) + "</b></center></div>";
            instructionHtml = nextQuestion + defaultInstructionsHtml + instructionHtml;}
        setupWebView();
        // The duration label reads "close" when the quiz is already started; the next check sets
        // the same text when the sheet was opened only to view instructions.
        updateCloseLabel(quizState);
        if (showInstructions) {
            binding.tvDuration.setText(getResources().getString(R.string.close));
        }
        // The listeners capture these local values, so later clicks see the arguments as they were
        // when the view was created.
        bindListeners(showInstructions, quizState, bookmarkSupport, isCompleted, templateType);
        return binding.getRoot();
    }

    private void bindListeners(Boolean showInstructions, String quizState, boolean bookmarkSupport, boolean isCompleted, String templateType) {
        binding.tvDuration.setOnClickListener(v -> {
            handleNextAction(showInstructions, quizState, bookmarkSupport, isCompleted, templateType, v);
        });

        binding.negativeButton.setOnClickListener(v -> {
            showInstructions(v);
        });

        binding.positiveButton.setOnClickListener(v -> {
            startQuiz(bookmarkSupport, isCompleted, templateType, v);
        });

        binding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            hideWarning(buttonView, isChecked);
        });
    }

    /**
     * Hides the must-accept warning as soon as the box is ticked; unticking does not bring it
     * back.
     */
    private void hideWarning(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && binding.tvQuestions.getVisibility() == View.VISIBLE) {
            binding.tvQuestions.setVisibility(View.GONE);
        }
    }

    /**
     * The checkbox acts as a consent gate: unchecked, the tap only reveals the warning in
     * tvQuestions and no loader is created.
     */
    private void startQuiz(boolean bookmarkSupport, boolean isCompleted, String templateType, View v) {
        if (binding.checkbox.isChecked()) {
            submitTask = new AssessmentLoader(requireContext(), title, itemId, courseId, courseType, solutionMode, bookmarkSupport, isDownloaded, controlledFlow, index, isSample, isCompleted, templateType);
            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            binding.tvQuestions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the sheet to an instructions-only layout: it hides the action buttons, checkbox,
     * divider and warning, shows the duration label so the user can continue, and reloads
     * instructionHtml.
     */
    private void showInstructions(View v) {
        setButtonsVisible(false);
        if (!noTemplate) {
            String nextQuestion = "<div><center><img src=\"file:///android_asset/swipe.gif\"></br><b>" + getString(R.string.quiz_instructions_next_question) + "</b></center></div>";
            instructionHtml = nextQuestion + defaultInstructionsHtml + instructionHtml;
        }
        binding.tvScore.setText(getResources().getString(R.string.instructions));
        binding.checkbox.setVisibility(View.GONE);
        binding.divider1.setVisibility(View.GONE);
        binding.tvQuestions.setVisibility(View.GONE);
        binding.tvDuration.setVisibility(View.VISIBLE);
        binding.langWeb.loadDataWithBaseURL("https://courses.example/readerapi/", instructionHtml, "text/html", "UTF-8", null);

    }

    /**
     * Runs when the duration label is tapped and picks one of three outcomes from the instruction
     * flag, the template and the quiz state.
     */
    private void handleNextAction(Boolean showInstructions, String quizState, boolean bookmarkSupport, boolean isCompleted, String templateType, View v) {
        // When opened only to view instructions, the tap just closes the sheet and never starts a
        // quiz.
        if (showInstructions) {
            binding.tvTime.setVisibility(View.VISIBLE);
            setButtonsVisible(false);
            dismiss();
        } else {
            // An untemplated quiz that has not started gets a consent step first: the buttons and
            // checkbox appear, the label hides, and the other-instructions HTML replaces the
            // content, so the quiz then starts from startQuiz.
            if (noTemplate && Objects.equals(quizState, ReadStatus.NOT_STARTED.getLabel())) {
                setButtonsVisible(true);
                binding.checkbox.setVisibility(View.VISIBLE);
                binding.divider1.setVisibility(View.VISIBLE);
                binding.tvDuration.setVisibility(View.GONE);
                binding.tvScore.setText(getResources().getString(R.string.other_instructions));
                binding.langWeb.loadDataWithBaseURL("https://courses.example/readerapi/", otherInstructionHtml, "text/html", "UTF-8", null);
            } else {
                // A quiz already in the started state is not loaded again; any other state starts
                // the loader before the sheet is dismissed.
                if (!Objects.equals(quizState, ReadStatus.STARTED.getLabel())) {
                    submitTask = new AssessmentLoader(requireContext(), title, itemId, courseId, courseType, solutionMode, bookmarkSupport, isDownloaded, controlledFlow, index, isSample, isCompleted, templateType);
                    submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                dialog.dismiss();
            }
        }
    }

    private void setupWebView() {
        WebSettings webSettings = binding.langWeb.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        //alow local files to be loaded in web-view.
        webSettings.setAllowFileAccess(true);

        //disable zoom
        webSettings.setSupportZoom(false);

        webSettings.setJavaScriptEnabled(true);

        // Compatibility mode lets the page load some insecure subresources even though its base
        // URL is https.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //to load images automatically
        webSettings.setLoadsImagesAutomatically(true);

        //disable long press on web-view
        binding.langWeb.setLongClickable(false);

        //to disable scroll bar
        binding.langWeb.setVerticalScrollBarEnabled(false);
        binding.langWeb.setHorizontalScrollBarEnabled(false);
        // The base URL gives relative links in the HTML somewhere to resolve; file access above
        // lets the asset image in the swipe hint load.
        binding.langWeb.loadDataWithBaseURL("https://courses.example/readerapi/", instructionHtml, "text/html", "UTF-8", null);
        binding.langWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down, the parent is told not to intercept, so drags scroll the
                // web content instead of dragging the bottom sheet; on up or cancel the parent
                // gets touches back.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle WebView touches.
                return v.onTouchEvent(event);
            }
        });
    }


    /**
     * Only the started state changes the label; other states keep the layout's text.
     */
    private void updateCloseLabel(String quizState) {
        if (Objects.equals(quizState, ReadStatus.STARTED.getLabel()))
            binding.tvDuration.setText(getResources().getString(R.string.close));
    }

    private void setButtonsVisible(boolean flag) {
        binding.positiveButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        binding.negativeButton.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener stays registered and fires on every layout pass, so the sheet is forced
        // back to expanded after each relayout, not only the first.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandBottomSheet());
    }
}
