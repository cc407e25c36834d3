/*
 * Builds the question-navigation grid and summary counts shown in the assessment player's side
 * drawer. onCreateView reads the shared CourseSession, fills the static reviseQuestions list with
 * one status entry per question, and subscribes to a QuizSummaryViewModel that is scoped to the
 * host activity, so the activity and this fragment see the same summary and dialog events.
 * onActivityCreated then creates the static adapter over that same list. Other code can therefore
 * call refreshAdapter and indexOfQuestion, but refreshAdapter needs onActivityCreated to have run
 * first. Picking a question, pressing Back or pressing Finish closes the drawer through the host
 * activity.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import adapter.ReviseQuestionsAdapter;

import app.assessment.CourseSession;
import app.databinding.AssessmentLeftBinding;
import app.viewmodels.QuizSummaryViewModel;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.entities.ReviseQuestionsEntity;
import com.galridex.reader.models.QuizSummaryDataModel;
import com.witbox.courses.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentLeftFragment2 extends Fragment implements ReviseQuestionsAdapter.OnQuestionPickedListener {
    private AssessmentLeftBinding binding;
    private CourseSession questionBank;
    private AssessmentPlayerActivity2 activity;
    /**
     * Static, so it is shared by every instance of this fragment. buildReviseList clears and
     * refills it, and the adapter and indexOfQuestion both read this same list.
     */
    public static ArrayList<ReviseQuestionsEntity> reviseQuestions = new ArrayList<>();
    /**
     * Static and null until onActivityCreated assigns it, which refreshAdapter relies on.
     */
    private static ReviseQuestionsAdapter adapter;
    private QuizSummaryViewModel viewModel;
    private ApplicationLevel applicationLevel;
    /**
     * Set in onCreateView before the first buildReviseList call, because the range of questions
     * listed depends on it.
     */
    private boolean catExam = false;

    private void observeViewModel() {
        // Passing this as the lifecycle owner ties both observers to the fragment's lifecycle.
        viewModel.getSelectedSummary().observe(this, this::updateSummary);
        viewModel.getDialogEvent().observe(this, this::onFinishedChanged);
    }

    /**
     * Clears the list and refills it, by default with one entry per question over the whole bank.
     * For example, 40 questions give indices 0..39 and question numbers 1..40. In a CAT section
     * that starts at index 20, the first entry gets number 21.
     */
    private void buildReviseList(String sectionTitle) {
        reviseQuestions.clear();
        int count;
        int startIndex = 0;
        int endIndex = questionBank.getQuestionCount() - 1;
        JSONObject answers = questionBank.getAnswers();
        // In a CAT test only the questions of the current section are listed
        if (catExam && !questionBank.isReviewMode()) {
            startIndex = questionBank.indexOfSectionStart(sectionTitle);
            endIndex = questionBank.indexOfSectionEnd(sectionTitle);
        }
        for (int index=startIndex; index<=endIndex; index++) {
            QuestionEntity q = questionBank.getQuestion(index);
            String qid = q.getQuestionId();
            ReviseQuestionsEntity entity = new ReviseQuestionsEntity();
            entity.setQuestionId(qid);
            entity.setQuestionNo(index + 1);
            // In review mode the status is inferred from the colour already assigned to the
            // question: green_button gives answered, galridex_blue gives not_visited, and any
            // other colour gives skipped.
            if (questionBank.isReviewMode()) {
                if (q.getReviseListColor() == getResources().getColor(R.color.green_button)) {
                    entity.setQuestionStatus("answered");
                } else if (q.getReviseListColor() == getResources().getColor(R.color.galridex_blue)) {
                    entity.setQuestionStatus("not_visited");
                } else {
                    entity.setQuestionStatus("skipped");
                }
            } else {
                // Outside review mode, a question counts as answered only if the answers object
                // holds a non-empty array under its id. A missing key, an empty array or a value
                // that is not an array all give not_visited.
                boolean isAnswered = false;
                if (answers.has(qid)) {
                    JSONArray arr;
                    try {
                        arr = answers.getJSONArray(qid);
                        count = arr.length();
                        isAnswered = count > 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!isAnswered) {
                    entity.setQuestionStatus("not_visited");
                } else {
                    entity.setQuestionStatus("answered");
                }
            }
            reviseQuestions.add(entity);
        }

        // After the list is rebuilt for a CAT test, the host is asked to open the current section.
        if (catExam) {
            activity.openCurrentSection();
        }
    }

    private void setClickListeners() {
        binding.finishButton.setOnClickListener(this::onFinishClicked);
        binding.backButton.setOnClickListener(this::onBackClicked);
    }

    private void updateSummary(QuizSummaryDataModel summary) {
        binding.answeredCount.setText(String.valueOf(summary.getAnsweredQuestions()));
        binding.unansweredCount.setText(String.valueOf(summary.getUnAnsweredQuestions()));
        binding.notVisitedCount.setText(String.valueOf(summary.getNotVisited()));
        binding.markedForReviewCount.setText(String.valueOf(summary.getMarkedForReview()));
        binding.answeredMarkedForReviewCount.setText(String.valueOf(summary.getAnsweredAndMarkedForReview()));
    }

    /**
     * The adapter is given the static list again, so changes made by buildReviseList become
     * visible.
     */
    public static void refreshAdapter() {
        adapter.setItems(reviseQuestions);
    }

    /**
     * Case-insensitive linear search that returns the list position of the first matching id, or
     * -1. In CAT mode this is a position within the section, not the question number.
     */
    public static int indexOfQuestion(String questionId) {
        int index = -1;
        for (int i=0; i<reviseQuestions.size(); i++) {
            if (reviseQuestions.get(i).getQuestionId().equalsIgnoreCase(questionId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Acts only on a true event in a CAT test. It rebuilds the list for the activity's current
     * section, refreshes the grid, and then reports false back to the view model.
     */
    private void onFinishedChanged(Boolean dialogEvent) {
        if (dialogEvent) {
            if (catExam) {
                buildReviseList(activity.currentSection.getLabel());
                refreshAdapter();
                viewModel.showDialog(false);
            }
        }
    }

    /**
     * The drawer is closed before the summary fragment is shown.
     */
    private void onFinishClicked(View view) {
        activity.toggleDrawer();
        activity.showSummaryFragment();
    }

    private void onBackClicked(View view) {
        activity.toggleDrawer();
    }

    /**
     * The adapter's index is passed to the host unchanged, with false as the second argument.
     */
    @Override
    public void onQuestionPicked(int questionIndex) {
        activity.toggleDrawer();
        activity.goToPage(questionIndex, false);
    }

    /**
     * In review mode the three counters are relabelled as correct, incorrect and skipped, and the
     * marked-for-review rows are hidden. The Finish button is made INVISIBLE, so it still takes up
     * its space in the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (questionBank.isReviewMode()) {
            binding.finishButton.setVisibility(View.INVISIBLE);
            binding.answeredLabel.setText(applicationLevel.getLocalizedString(R.string.correct, "correct"));
            binding.unansweredLabel.setText(applicationLevel.getLocalizedString(R.string.incorrect, "incorrect"));
            binding.notVisitedLabel.setText(applicationLevel.getLocalizedString(R.string.skipped, "skipped"));
            binding.markedForReviewCount.setVisibility(View.GONE);
            binding.markedForReviewLabel.setVisibility(View.GONE);
            binding.answeredMarkedForReviewCount.setVisibility(View.GONE);
            binding.answeredMarkedForReviewLabel.setVisibility(View.GONE);
        }
        // The grid has four columns. The adapter receives the normal text colour and white, which
        // it uses for the cells.
        binding.questionGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        int white = getResources().getColor(com.paytm.pgsdk.R.color.white);
        int galridexText = getResources().getColor(R.color.text_color_normal);
        adapter = new ReviseQuestionsAdapter(reviseQuestions, this, galridexText, white);
        binding.questionGrid.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be AssessmentPlayerActivity2, otherwise this cast throws.
        this.activity = (AssessmentPlayerActivity2) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AssessmentLeftBinding.inflate(inflater, container, false);
        questionBank = CourseSession.getInstance();
        applicationLevel = ApplicationLevel.getInstance();
        // activity was set in onAttach, which runs before onCreateView, so currentSection can be
        // read here.
        String sectionTitle = activity.currentSection.getLabel();
        catExam = Objects.equals(questionBank.getTestId(), "CAT_2023");
        viewModel = new ViewModelProvider(requireActivity()).get(QuizSummaryViewModel.class);
        buildReviseList(sectionTitle);
        observeViewModel();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
    }

}
