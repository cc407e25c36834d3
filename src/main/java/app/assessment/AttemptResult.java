/*
 * Serializable holder for the outcome of one attempt: label, time taken, pass flag, total and
 * correct counts, and score. Each value is set separately with no checks, so nothing keeps
 * correctCount within totalCount or ties passed to score.
 */
package app.assessment;

import java.io.Serializable;

public class AttemptResult implements Serializable {
    private String label;
    private int timeTaken;
    private boolean passed;
    private int totalCount;

    private int correctCount;
    public int getTotalCount() {
        return totalCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public String getLabel() {
        return label;
    }

    private double score;

    public int getTimeTaken() {
        return timeTaken;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}
