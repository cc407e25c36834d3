/*
 * Holds one assessment question in mutable fields with getters and setters. Nothing in it computes
 * anything; the player sets the flags, colours and remark as the quiz runs. questionText,
 * encoding, groupText and groupInstruction start null. solutionText starts as an empty map, and
 * options and matchOptions as empty lists, so callers can add to those at once. Every setter
 * stores the given map or list itself, not a copy. active is the only flag that starts true.
 * firstQuestionOfGroup can be set but has no getter.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One question of an assessment as the player shows it. Texts are kept per language key ("def"
 * for the default language), the options with their display colour, and the state the player
 * changes while the quiz runs (bookmark, instant solution, review colour and remark, active).
 */
public class QuestionEntity {

    private String questionId;
    private String questionType;
    /**
     * mark, penalty and partialMark are strings, so scoring code has to parse them, and nothing
     * here checks that they are numeric or non-null.
     */
    private String mark;
    private String penalty;
    private String partialMark;
    /**
     * section is a plain label. The first- and last-of-section flags are set separately by
     * callers; nothing here computes them from section or list order.
     */
    private String section;
    private String objective;
    /**
     * questionText is null until set, so reading a language key from it before setQuestionText
     * runs throws NullPointerException.
     */
    private HashMap<String, String> questionText;
    /**
     * Starting with an empty map keeps getSolutionText non-null for a fresh question; a later
     * setSolutionText(null) would make it null again.
     */
    private HashMap<String, String> solutionText = new HashMap<>();
    /**
     * encoding, groupText and groupInstruction have no initial map and stay null until their
     * setters run.
     */
    private HashMap<String, String> encoding;
    private HashMap<String, String> groupText;
    private HashMap<String, String> groupInstruction;
    /**
     * groupId, groupQuestion and firstQuestionOfGroup are stored independently, and nothing here
     * checks that they agree across the questions of one group.
     */
    private String groupId;
    private boolean groupQuestion;
    private boolean firstQuestionOfGroup;
    private boolean multiLangual;
    /**
     * setOptions replaces the list reference, so a list obtained earlier through getOptions no
     * longer belongs to this question once it is replaced.
     */
    private ArrayList<OptionsEntity> options = new ArrayList<>();
    private ArrayList<String> matchOptions = new ArrayList<>();
    private String correctOption;
    /**
     * Starting at "" keeps getAnswerRangeObj non-null, so an isEmpty check works before any setter
     * runs.
     */
    private String answerRangeObj = "";
    private boolean bonusQuestion;
    /**
     * The bookmark flag and bookMarkId are kept separately, and clearing the flag does not clear
     * the id.
     */
    private boolean bookmark;
    private String bookMarkId;
    private boolean firstQuestionOfSection;
    private boolean lastQuestionOfSection;
    /**
     * showInstantSolution starts false, so a solution stays hidden until the player sets it.
     */
    private boolean showInstantSolution;
    /**
     * solutionRemark starts as "" and reviseListColor as 0, so a question that was never reviewed
     * has an empty remark and colour value 0.
     */
    private String solutionRemark = "";
    private int reviseListColor;
    /**
     * active starts true, so a new question counts as active until setActive(false) is called.
     */
    private boolean active = true;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getPartialMark() {
        return partialMark;
    }

    public void setPartialMark(String partialMark) {
        this.partialMark = partialMark;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getObjective() {
        return objective;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public HashMap<String, String> getQuestionText() {
        return questionText;
    }

    public void setQuestionText(HashMap<String, String> questionText) {
        this.questionText = questionText;
    }

    public HashMap<String, String> getSolutionText() {
        return solutionText;
    }

    public void setSolutionText(HashMap<String, String> solutionText) {
        this.solutionText = solutionText;
    }

    public HashMap<String, String> getEncoding() {
        return encoding;
    }

    public void setEncoding(HashMap<String, String> encoding) {
        this.encoding = encoding;
    }

    public HashMap<String, String> getGroupText() {
        return groupText;
    }

    public void setGroupText(HashMap<String, String> groupText) {
        this.groupText = groupText;
    }

    public HashMap<String, String> getGroupInstruction() {
        return groupInstruction;
    }

    public void setGroupInstruction(HashMap<String, String> groupInstruction) {
        this.groupInstruction = groupInstruction;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isGroupQuestion() {
        return groupQuestion;
    }

    public void setGroupQuestion(boolean groupQuestion) {
        this.groupQuestion = groupQuestion;
    }

    /**
     * firstQuestionOfGroup is write-only: it can be stored here but not read back from this
     * object.
     */
    public void setFirstQuestionOfGroup(boolean firstQuestionOfGroup) {
        this.firstQuestionOfGroup = firstQuestionOfGroup;
    }

    public boolean isMultiLangual() {
        return multiLangual;
    }

    public void setMultiLangual(boolean multiLangual) {
        this.multiLangual = multiLangual;
    }

    public ArrayList<OptionsEntity> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OptionsEntity> options) {
        this.options = options;
    }

    public ArrayList<String> getMatchOptions() {
        return matchOptions;
    }

    public void setMatchOptions(ArrayList<String> matchOptions) {
        this.matchOptions = matchOptions;
    }

    /** The correct options as JSON array text, or for a reviewed subjective question the user's answer. */
    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    /** The accepted numerical range as JSON text {"min", "max"}, or "" when there is none. */
    public String getAnswerRangeObj() {
        return answerRangeObj;
    }

    public void setAnswerRangeObj(String answerRangeObj) {
        this.answerRangeObj = answerRangeObj;
    }

    public boolean isBonusQuestion() {
        return bonusQuestion;
    }

    public void setBonusQuestion(boolean bonusQuestion) {
        this.bonusQuestion = bonusQuestion;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getBookMarkId() {
        return bookMarkId;
    }

    public void setBookMarkId(String bookMarkId) {
        this.bookMarkId = bookMarkId;
    }

    public boolean isFirstQuestionOfSection() {
        return firstQuestionOfSection;
    }

    public void setFirstQuestionOfSection(boolean firstQuestionOfSection) {
        this.firstQuestionOfSection = firstQuestionOfSection;
    }

    public boolean isLastQuestionOfSection() {
        return lastQuestionOfSection;
    }

    public void setLastQuestionOfSection(boolean lastQuestionOfSection) {
        this.lastQuestionOfSection = lastQuestionOfSection;
    }

    public boolean isShowInstantSolution() {
        return showInstantSolution;
    }

    public void setShowInstantSolution(boolean showInstantSolution) {
        this.showInstantSolution = showInstantSolution;
    }

    public String getSolutionRemark() {
        return solutionRemark;
    }

    public void setSolutionRemark(String solutionRemark) {
        this.solutionRemark = solutionRemark;
    }

    public int getReviseListColor() {
        return reviseListColor;
    }

    public void setReviseListColor(int reviseListColor) {
        this.reviseListColor = reviseListColor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
