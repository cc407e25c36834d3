/*
 * Plain mutable holder for one palette cell; the three fields are set through the setters after
 * construction and read back unchanged, with no validation in between.
 */
package com.galridex.reader.entities;

/**
 * One cell of the question palette: the question's id, its number (1-based) and its status
 * ("not_visited", "skipped", "answered", "markReview" or "answeredMarkReview").
 */
public class ReviseQuestionsEntity {

    private String questionId;
    private int questionNo;
    /**
     * Any string is accepted here; the status names listed above are a convention of the callers,
     * not enforced by this class.
     */
    private String questionStatus;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
    }

    public String getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(String questionStatus) {
        this.questionStatus = questionStatus;
    }
}
