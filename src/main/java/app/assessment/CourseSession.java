/*
 * Holds the state of one course test attempt as a process-wide singleton: the question list,
 * per-question answers as JSON, per-section answers, progress items with attempt counts and
 * limits, and many mode flags. getInstance creates it lazily, reset replaces it, and clearSession
 * drops it so that the next getInstance starts empty. Section lookups scan the question list in
 * order and match section names ignoring case, while progress lookups match AttemptResult labels
 * exactly. The answer methods assume that setQuestions and then initAnswers or setAnswers have run
 * first.
 */
package app.assessment;

import com.galridex.reader.entities.QuestionEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSession {
    private static CourseSession instance;
    private String sessionTitle = "";
    private long startTime = 0;
    private long elapsedTime = 0;
    private String userId;
    private String courseId;
    protected String testId;
    /**
     * Stored as given by setAnswerKeyMap and returned as the same map, so edits by callers change
     * the session's map.
     */
    private HashMap<String, String> answerKeyMap = new HashMap<>();
    private String selectedSection = "";
    private JSONObject answers;
    private int questionIndex;
    private boolean autoSubmit = false;
    private String sectionTitle = "";
    private boolean locked = false;
    private boolean marked = false;
    private long timeRemaining;
    private JSONObject sectionAnswers;
    private ArrayList<QuestionEntity> questions = new ArrayList<>();
    private boolean examMode;
    private boolean sectionWise;
    private ArrayList<String> objectives = new ArrayList<>();
    private boolean paused;
    private String lastAnswer = "";
    private boolean reviewMode;
    private boolean showAnswers;
    private boolean allowBack;
    private boolean showResult;
    private String currentObjective = "";
    private String subjectName = "";
    private String objectiveName = "";
    private String sectionName = "";
    /**
     * Null until setProgressItems runs; hasSections and adjustCount tolerate null, but
     * getSectionMinutes, canAttempt, getSectionLimit and getActiveSectionItem iterate it directly
     * and throw NullPointerException.
     */
    private ArrayList<AttemptResult> progressItems;
    private boolean finished;
    private ArrayList<String> sections = new ArrayList<>();
    private JSONObject answerSheet;

    /**
     * Unlike clearSession, this leaves the old instance's lists and answers untouched, so anyone
     * still holding it keeps seeing them.
     */
    public static CourseSession reset() {
        if (instance != null) {
            instance = null;
        }
        instance = new CourseSession();
        return instance;
    }

    /**
     * Creates the instance on the first call, and later calls return the same object until reset
     * or clearSession runs.
     */
    public static CourseSession getInstance() {
        if (instance == null) instance = new CourseSession();
        return instance;
    }

    public ArrayList<String> getSections() {
        return sections;
    }

    public void setQuestions(ArrayList<QuestionEntity> questions) {
        this.questions = questions;
    }

    /**
     * Returns the matching item's time taken, which getRemainingMillis treats as minutes; unknown
     * labels give 0.
     */
    public int getSectionMinutes(String label) {
        AttemptResult item = null;
        for (AttemptResult a : progressItems) {
            if (a.getLabel().equals(label)) {
                item = a;
                break;
            }
        }
        if (item != null) {
            return item.getTimeTaken();
        } else {
            return 0;
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getTimeRemaining() {
        return timeRemaining;
    }

    public void setProgressItems(ArrayList<AttemptResult> progressItems) {
        this.progressItems = progressItems;
    }

    /**
     * Returns the first question in the given section that is flagged as the section's first
     * question, or -1 if there is none.
     */
    public int indexOfSectionStart(String sectionTitle) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getSection().equalsIgnoreCase(sectionTitle)
                    && questions.get(i).isFirstQuestionOfSection()) {
                return i;
            }
        }
        return -1;
    }

    public void setSections(ArrayList<String> sections) {
        this.sections = sections;
    }

    public JSONObject getSectionAnswers(String section) throws JSONException {
        // Returns null both when nothing has been stored yet and when this section has no entry,
        // so callers cannot tell the two cases apart.
        return sectionAnswers == null ? null : sectionAnswers.has(section) ? sectionAnswers.getJSONObject(section) : null;
    }

    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    public String getTestId() {
        return testId;
    }

    public void setTimeRemaining(long timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    /**
     * Returns 0 when the list is null, which only setQuestions(null) can cause.
     */
    public int getQuestionCount() {
        return questions != null ? questions.size() : 0;
    }

    public void setSectionAnswers(JSONObject sectionAnswers) {
        this.sectionAnswers = sectionAnswers;
    }

    // Number of questions between the first and last question of the section, inclusive
    public int countSectionQuestions(String section) {
        int startIndex = indexOfSectionStart(section);
        int endIndex = indexOfSectionEnd(section);
        // For example, a section flagged first at index 4 and last at index 9 counts 9 - 4 + 1 = 6
        // questions; a one-question section has both flags on the same index and counts 1.
        if (startIndex == endIndex && startIndex != -1) {
            return 1;
        }
        return startIndex != -1 ? endIndex - startIndex + 1 : 0;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public JSONObject getAnswers() {
        return answers;
    }

    public void setAnswers(JSONObject answers) {
        this.answers = answers;
    }

    /**
     * Needs questions to be set first, and it replaces any previous answers; each question id maps
     * to an empty array, and duplicate ids collapse into one key.
     */
    public void initAnswers() throws JSONException {
        answers = new JSONObject();

        for (int i = 0; i < questions.size(); i++) {
            answers.put(questions.get(i).getQuestionId(), new JSONArray());
        }
    }

    /**
     * Creates the per-section store on first use; putting the same section again overwrites its
     * earlier content.
     */
    public void putSectionAnswers(String section, JSONObject content) throws JSONException {
        if (sectionAnswers == null) {
            sectionAnswers = new JSONObject();
        }
        sectionAnswers.put(section, content);
    }

    /**
     * The section's correct count serves as its attempt limit (see getSectionLimit) and its total
     * count as the attempts so far. For example, a limit of 5 with 4 attempts returns true; once
     * adjustCount(section, true) raises the attempts to 5, it returns false. Unknown labels always
     * return true.
     */
    public boolean canAttempt(String label) {
        AttemptResult item = null;
        for (AttemptResult a : progressItems) {
            if (a.getLabel().equals(label)) {
                item = a;
                break;
            }
        }
        if (item != null) {
            return item.getTotalCount() < item.getCorrectCount();
        }
        return true;
    }

    public void adjustCount(String section, boolean inc) {
        // Does nothing when there are no progress items or when the section is null or empty, and
        // an unknown label is also ignored.
        if (!hasSections() || (section == null || section.isEmpty())) return;
        AttemptResult item = null;
        for (AttemptResult a : progressItems) {
            if (a.getLabel().equals(section)) {
                item = a;
                break;
            }
        }
        if (item != null) {
            int attempted = item.getTotalCount();
            if (inc) {
                attempted = attempted + 1;
            } else {
                attempted = attempted - 1;
            }
            item.setTotalCount(attempted);
        }
    }

    public boolean isSectionWise() {
        return sectionWise;
    }

    public boolean isExamMode() {
        return examMode;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public boolean isShowAnswers() {
        return showAnswers;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isAllowBack() {
        return allowBack;
    }

    public boolean isScoreShown() {
        return scoreShown;
    }

    public boolean isAutoSubmit() {
        return autoSubmit;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True only when progress items exist and the list is non-empty; adjustCount relies on this to
     * skip tests without sections.
     */
    public boolean hasSections() {
        return progressItems != null && progressItems.size() > 0;
    }

    public boolean isReviewMode() {
        return reviewMode;
    }

    private boolean scoreShown = false;

    /**
     * answers must already exist through initAnswers or setAnswers, and the array replaces any
     * previous entry for that id.
     */
    public void putAnswerArray(String s, JSONArray jsonArray) throws JSONException {
        answers.put(s, jsonArray);
    }

    /**
     * Removing a section that was never stored, or removing before any section answers exist, has
     * no effect.
     */
    public void removeSectionAnswers(String currentSection) {
        if (sectionAnswers == null) return;
        if (sectionAnswers.has(currentSection))
            sectionAnswers.remove(currentSection);
    }

    public void clearQuestions() {
        if (questions != null) questions.clear();
    }

    public void setSectionWise(boolean sectionWise) {
        this.sectionWise = sectionWise;
    }

    public void clearAnswers() {
        answers = null;
    }

    public void setExamMode(boolean examMode) {
        this.examMode = examMode;
    }

    /**
     * Clears the shared question list in place, which also empties any list passed to setQuestions
     * that callers still hold, and then drops the singleton.
     */
    public void clearSession() {
        if (instance != null) {
            questions.clear();
            answers = null;
            instance = null;
        }
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Throws JSONException when the id has no entry.
     */
    public JSONArray getAnswerArray(String id) throws JSONException {
        return answers.getJSONArray(id);
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setAnswerSheet(JSONObject answerSheet) {
        this.answerSheet = answerSheet;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setSelectedSection(String selectedSection) {
        this.selectedSection = selectedSection;
    }

    public String getSelectedSection() {
        return selectedSection;
    }

    public void setLastAnswer(String lastAnswer) {
        this.lastAnswer = lastAnswer;
    }

    public String getObjectiveName() {
        return objectiveName;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    public AttemptResult getActiveSectionItem() {
        // Requires at least one progress item; returns the first passed item in list order, or the
        // first item when none has passed.
        AttemptResult restoredItem = progressItems.get(0);
        for (AttemptResult item : progressItems) {
            if (item.isPassed()) {
                restoredItem = item;
                break;
            }
        }
        return restoredItem;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public long getRemainingMillis(String section) {
        int limit = getSectionMinutes(section);
        Date currentDate = new Date();
        // Adding and then subtracting the current time leaves limit * 60000; for example, 30
        // minutes gives 1,800,000 ms. The long literal keeps the product from overflowing int.
        long timeRemaining = new Date(limit * 60000L + currentDate.getTime()).getTime() - currentDate.getTime();
        return timeRemaining;
    }

    public void setObjectiveName(String objectiveName) {
        this.objectiveName = objectiveName;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The sectionWise flag picks whether each question's section or its objective is compared; the
     * match ignores case, the first hit wins, and -1 means no match.
     */
    public int indexOfItem(String item) {
        int itemIndex = -1;
        boolean sectionWise = isSectionWise();
        for (int i = 0; i < questions.size(); i++) {
            QuestionEntity q = questions.get(i);
            String qItem = sectionWise ? q.getSection() : q.getObjective();
            if (qItem.equalsIgnoreCase(item)) {
                itemIndex = i;
                break;
            }
        }
        return itemIndex;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public HashMap<String, String> getAnswerKeyMap() {
        return answerKeyMap;
    }

    public void setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
    }

    /**
     * Mirrors indexOfSectionStart, returning the first question of the section that is flagged as
     * its last.
     */
    public int indexOfSectionEnd(String section) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getSection().equalsIgnoreCase(section)
                    && questions.get(i).isLastQuestionOfSection()) {
                return i;
            }
        }
        return -1;
    }

    public void setScoreShown(boolean scoreShown) {
        this.scoreShown = scoreShown;
    }

    /**
     * Unknown labels give 0, while canAttempt returns true for such labels rather than treating
     * them as limited.
     */
    public int getSectionLimit(String section) {
        AttemptResult r = null;
        for (AttemptResult item : progressItems) {
            if (item.getLabel().equals(section)) {
                r = item;
                break;
            }
        }
        if (r != null) {
            return r.getCorrectCount();//limit
        }
        return 0;
    }

    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
    }

    public String getCurrentObjective() {
        return currentObjective;
    }

    public void setAnswerKeyMap(HashMap<String, String> answerKeyMap) {
        this.answerKeyMap = answerKeyMap;
    }

    /**
     * Makes the same section-or-objective choice as indexOfItem, by position; an index out of
     * range throws.
     */
    public String getItemName(int qi) {
        if (sectionWise)
            return questions.get(qi).getSection();
        return questions.get(qi).getObjective();
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public ArrayList<String> getObjectives() {
        return objectives;
    }

    public void setCurrentObjective(String currentObjective) {
        this.currentObjective = currentObjective;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setObjectives(ArrayList<String> objectives) {
        this.objectives = objectives;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public QuestionEntity getQuestion(int index) {
        // Returns null for a null or empty list; otherwise an index outside the list throws
        // IndexOutOfBoundsException.
        if (questions != null && questions.size() > 0)
            return questions.get(index);
        return null;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
