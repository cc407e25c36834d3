/*
 * Holds one quiz's details, captured when the listener is built, and on each click passes them,
 * together with the clicked view, to QuizOverviewActivity.dispatchStart. Its fields are public and
 * final, so values fixed at construction are what every click sends.
 */
package quiz.ui;

import android.view.View;

import com.galridex.reader.activity.QuizOverviewActivity;

public final class QuizOverviewClickListener implements View.OnClickListener {
    public final QuizOverviewActivity quizOverviewActivity;
    public final String quizFilePath;
    public final boolean isDownloaded;
    public final String quizName;
    public final boolean isQuizCompleted;
    public final String courseId;
    public final String courseType;
    public final boolean isInstructionsViewed;
    public QuizOverviewClickListener(QuizOverviewActivity quizOverviewActivity, String quizFilePath, boolean isDownloaded, String quizName, boolean isQuizCompleted, String courseId, String courseType, boolean isInstructionsViewed) {
        this.quizOverviewActivity = quizOverviewActivity;
        this.quizFilePath = quizFilePath;
        this.isDownloaded = isDownloaded;
        this.quizName = quizName;
        this.isQuizCompleted = isQuizCompleted;
        this.courseId = courseId;
        this.courseType = courseType;
        this.isInstructionsViewed = isInstructionsViewed;
    }


    /**
     * Every click forwards the same captured values; only the view argument changes between calls.
     */
    @Override
    public final void onClick(View it) {
        QuizOverviewActivity.dispatchStart(quizOverviewActivity, quizFilePath, isDownloaded, quizName, isQuizCompleted, courseId, courseType, isInstructionsViewed, it);
    }
}
