/*
 * Loads one assessment on a background thread, turns its JSON into QuestionEntity objects and
 * opens the assessment player with them. doInBackground picks a source from the constructor flags:
 * a course preview, a single bookmarked question, a review with the user's report, a decrypted
 * copy on local storage, or the server. Whatever the source, the JSON goes through parseAssessment
 * and parseQuestions, which fill the instance lists and maps. onPostExecute reads the returned
 * status string and shows a dialog or toast for the cases that cannot be played. Otherwise it
 * copies every parsed field into the CourseSession store and starts AssessmentPlayerActivity2. An
 * AsyncTask runs only once, so the lists that are only appended to never carry entries over from
 * an earlier run.
 */
package app.assessment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.CourseAssessmentAnalyticsActivity;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.galridex.reader.entities.OptionsEntity;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;
import androidx.documentfile.provider.DocumentFile;

/**
 * The Void input is unused and each step's parameters come from the constructor. doInBackground
 * returns a status string that onPostExecute branches on: "true", "no_data", "errorCode",
 * "preLive", "postLive", "postLiveCourse", or the raw auth-mismatch body from the server.
 */
public class AssessmentLoader extends AsyncTask<Void, String, String> {
    /**
     * Public so a caller can supply its own dialog before execute. onPreExecute builds one only
     * when this is null, and onPostExecute dismisses it and sets it back to null.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the session object returned by CourseSession.reset() when the loader is built.
     * parseAssessment writes the section mode and any saved answers into it during the load, and
     * onPostExecute writes everything else.
     */
    private final CourseSession store = CourseSession.reset();
    private Context context;
    private String assessmentId;
    private String lang = "";
    /**
     * Set only from the resource's second-language entry. Once it is set, that code maps to itself
     * in languageEncodings, next to the "def" entry.
     */
    private String secondLang = "";
    private final String title;
    private final boolean liveFlag;
    /**
     * The time allowed, in milliseconds, worked out in parseAssessment from the minute value and,
     * for non-live tests, reduced by usedTime. It is reset to 0 in bookmark mode.
     */
    private long durationMillis = 0l;
    private long elapsedMillis = 0l;
    /**
     * totalTime of a saved incomplete attempt. It is subtracted from a Date value, so it is used
     * as milliseconds.
     */
    private long usedTime = 0l;
    private String nextBookmark;
    private String instruction = "";
    private boolean hasSubjective = false;
    /**
     * Set when parseAssessment hits a JSONException. onPostExecute then shows the error toast
     * instead of the player, even when doInBackground returned "true".
     */
    private boolean parseFailed = false;
    /**
     * Maps a language code to its encoding, in insertion order. "def" is always the first key
     * inserted, and parseQuestions depends on that: the "def" pass creates the QuestionEntity
     * objects, and each later code adds its text to the entities that pass just appended.
     */
    private final LinkedHashMap<String, String> languageEncodings = new LinkedHashMap<>();
    private final ArrayList<QuestionEntity> questions = new ArrayList<>();
    /**
     * One AttemptResult per entry in the resource's section grouping array. Its fields are reused
     * as section data: score holds maxMarks, correct count holds maxQuestions, label holds the
     * section name and time taken holds the section time.
     */
    private final ArrayList<AttemptResult> sections = new ArrayList<>();
    /**
     * Maps a question id, or a sub-question id, to a bookmark _id. It is filled only on the live
     * review path, and parseQuestions flags matching questions as bookmarked.
     */
    private final JSONObject bookmarkAnswers = new JSONObject();
    private final ApplicationLevel appLevel;
    private final ArrayList<String> objectives = new ArrayList<>();
    private final ArrayList<String> sectionNames = new ArrayList<>();
    private String message = "";
    private String assessmentType = "";
    private boolean generateResultsInstantly = false;
    private int minTime;
    private boolean bookmarkMode = false;
    private String bookmarkId;
    private String postSubmitMessage = "";
    private JSONObject assessmentData;
    /**
     * Maps a questionId to its answer object. While it is non-null, parseQuestions looks up every
     * question id in it and needs an entry for each one.
     */
    private JSONObject answers;
    /**
     * Names the report object to read from the live response. Left empty, it is chosen in
     * doInBackground from the keys present in the response.
     */
    String reportKey = "";
    private boolean useCourseId = false;
    private boolean downloaded = false;
    private boolean preview = false;
    private boolean completed = false;
    private String courseType = "";
    private String courseId = "";
    private String index = "";
    private boolean arrangeByTopic = true;
    private boolean showSectionGrouping = false;
    private boolean showSolutionsAfterQuestion = false;
    private boolean bookmarkSupport = false;
    private Date startDate;
    private boolean controlledFlow;

    /**
     * Bookmark constructor. It fixes the course type and index, and turns on bookmarkMode.
     * assessmentId and courseId are read later from the bookmark response.
     */
    public AssessmentLoader(Context context, String bookmarkId) {
        super();
        this.context = context;
        this.title = "question";
        this.liveFlag = false;
        this.bookmarkSupport = false;
        this.useCourseId = true;
        this.courseType = "normal";
        this.downloaded = false;
        this.controlledFlow = false;
        this.index = "first";
        this.bookmarkMode = true;
        this.bookmarkId = bookmarkId;
        questions.clear();
        this.appLevel = ApplicationLevel.getInstance();
        // This permits every operation on the thread that builds the loader, so blocking disk or
        // network calls made on that thread do not trigger StrictMode penalties. The other two
        // constructors set the same policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Course constructor. It always sets useCourseId, so the live path sends courseId as a query
     * value and the non-live path tries local storage before the server.
     */
    public AssessmentLoader(Context context, String title, String id, String courseId, String courseType, boolean liveFlag, boolean bookmarkSupport, boolean downloaded, boolean controlledFlow, String index, boolean preview, boolean completed, String lang) {
        super();
        this.context = context;
        this.title = title;
        this.lang = lang;
        this.assessmentId = id;
        this.liveFlag = liveFlag;
        this.bookmarkSupport = bookmarkSupport;
        this.useCourseId = true;
        this.courseId = courseId;
        this.courseType = courseType;
        this.downloaded = downloaded;
        this.controlledFlow = controlledFlow;
        this.index = index;
        this.preview = preview;
        this.completed = completed;
        questions.clear();
        this.appLevel = ApplicationLevel.getInstance();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Report constructor. useCourseId stays false and courseType stays empty, so the live path
     * sends no courseId and the non-live path goes straight to the server fetch.
     */
    public AssessmentLoader(Context context, String title, String id, boolean liveFlag, String reportKey) {
        super();
        this.context = context;
        this.title = title;
        this.assessmentId = id;
        this.liveFlag = liveFlag;
        this.reportKey = reportKey;
        questions.clear();
        this.appLevel = ApplicationLevel.getInstance();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Returns 1 when j1's sequence is greater and -1 otherwise, including when the two are equal.
     * It returns 0 when either object lacks the key or a value cannot be read as an int. For
     * example, sequences 5 and 3 give 1, and 3 and 5 give -1.
     */
    private static int compareSequence(JSONObject j1, JSONObject j2) {
        int a1;
        int a2;
        try {
            if (j1.has("sequence") && j2.has("sequence")) {
                a1 = j1.getInt("sequence");
                a2 = j2.getInt("sequence");
                if (a1 > a2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads assessmentData into the fields and the questions list. It must run after
     * assessmentData is set, and after answers when solutions are shown. A JSONException stops
     * parsing where it occurs, is logged and marks the load as failed, so lists filled up to that
     * point stay as they are.
     */
    private void parseAssessment() {
        // Taken at the start of parsing. It is the base for the end-time arithmetic below and is
        // passed to store.setTimeRemaining in onPostExecute.
        startDate = new Date();
        try {
            JSONObject resourceObject = assessmentData.getJSONObject("galridex:resource");
            arrangeByTopic = resourceObject.optBoolean("galridex:arrangeQuestionsByTopic", true);
            showSectionGrouping = resourceObject.optBoolean("galridex:showSectionGrouping", false);
            // Written to the store here as well as in onPostExecute.
            store.setSectionWise(showSectionGrouping);
            assessmentType = resourceObject.optString("galridex:type", "practice");
            postSubmitMessage = resourceObject.optString("galridex:postSubmitMessage", "");
            // Per-question solutions turn on only when showSolutionsAfter equals "question",
            // ignoring case. This loads the answers from the resource below and skips restoring a
            // saved incomplete attempt.
            showSolutionsAfterQuestion = resourceObject.optString("galridex:showSolutionsAfter", "").equalsIgnoreCase("question");

            // Get section_wise_info
            JSONArray sectionGroupingObject = resourceObject.optJSONArray("galridex:SectionGrouping");
            if (sectionGroupingObject != null) {
                for (int q = 0; q < sectionGroupingObject.length(); q++) {
                    JSONObject sectionObject = sectionGroupingObject.getJSONObject(q);
                    AttemptResult attemptResult = new AttemptResult();
                    attemptResult.setTotalCount(0);
                    attemptResult.setScore(sectionObject.getDouble("maxMarks"));
                    attemptResult.setCorrectCount(sectionObject.getInt("maxQuestions"));
                    attemptResult.setLabel(sectionObject.getString("sectionName"));
                    // sectionTime is optional. Without it, timeTaken keeps whatever AttemptResult
                    // starts with.
                    if (sectionObject.has("sectionTime")) {
                        attemptResult.setTimeTaken(sectionObject.getInt("sectionTime"));
                    }
                    sections.add(attemptResult);
                }
            }

            // Get Correct Answers
            if (showSolutionsAfterQuestion) {
                // Answers are keyed by questionId, so a later entry with the same id replaces an
                // earlier one.
                JSONArray answerArray = assessmentData.getJSONObject("galridex:resource").getJSONObject("galridex:answers").getJSONArray("answer");
                answers = new JSONObject();
                for (int i = 0; i < answerArray.length(); i++) {
                    JSONObject object = answerArray.getJSONObject(i);
                    answers.put(object.getString("questionId"), object);
                }
            }

            JSONArray questionArray;
            JSONObject questionObject = resourceObject.getJSONObject("galridex:questions");
            // sectionNames is filled only when grouping is on and the grouping value is an array.
            // A single object leaves sectionNames empty, and then sortBySections sees every
            // section at index -1.
            if (showSectionGrouping && resourceObject.get("galridex:SectionGrouping") instanceof JSONArray) {
                JSONArray sectionArray = resourceObject.getJSONArray("galridex:SectionGrouping");
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject objectivesObject = sectionArray.getJSONObject(i);
                    String sectionNameStr = objectivesObject.getString("sectionName");
                    sectionNames.add(sectionNameStr);
                }
            }

            // The chapter entry may be an array or a single object, and each objective entry may
            // be an array or a single string. Objectives are collected in document order, and
            // duplicates are kept.
            if (resourceObject.getJSONObject("galridex:chapters").get("galridex:chapter") instanceof JSONArray) {
                JSONArray chapterArray = resourceObject.getJSONObject("galridex:chapters").getJSONArray("galridex:chapter");
                for (int i = 0; i < chapterArray.length(); i++) {
                    JSONObject objectivesObject = chapterArray.getJSONObject(i).getJSONObject("galridex:objectives");
                    if (objectivesObject.get("galridex:objective") instanceof JSONArray) {
                        JSONArray objectiveJSONArray = objectivesObject.getJSONArray("galridex:objective");
                        for (int j = 0; j < objectiveJSONArray.length(); j++) {
                            objectives.add(objectiveJSONArray.getString(j));
                        }
                    } else {
                        objectives.add(objectivesObject.getString("galridex:objective"));
                    }
                }
            } else {
                JSONObject objectiveJSONObject = resourceObject.getJSONObject("galridex:chapters").getJSONObject("galridex:chapter").getJSONObject("galridex:objectives");
                if (objectiveJSONObject.has("galridex:objective") && objectiveJSONObject.get("galridex:objective") instanceof JSONArray) {
                    JSONArray objectiveStr = objectiveJSONObject.getJSONArray("galridex:objective");
                    for (int i = 0; i < objectiveStr.length(); i++) {
                        objectives.add(objectiveStr.getString(i));
                    }
                } else {
                    objectives.add(objectiveJSONObject.getString("galridex:objective"));
                }
            }
            // Sorting by sequence runs first, and the section or objective sort that follows is
            // stable. Questions that share a section or objective therefore keep their sequence
            // order.
            if (showSectionGrouping) {
                questionArray = sortBySections(sortBySequence(questionObject.getJSONArray("question")), sectionNames);
            } else {
                if (arrangeByTopic) {
                    questionArray = sortByObjectives(sortBySequence(questionObject.getJSONArray("question")), objectives);
                } else {
                    questionArray = sortBySequence(questionObject.getJSONArray("question"));
                }
            }

            // A saved attempt is restored only when solutions are not shown per question. Its
            // selected options, and any subjective uploads, go straight into the store.
            if (!showSolutionsAfterQuestion && assessmentData.has("incompleteAttempt")) {
                JSONObject incompleteObject = assessmentData.getJSONObject("incompleteAttempt");
                usedTime = incompleteObject.getLong("totalTime");
                // Pre-populate already Answered questions
                store.setAnswers(incompleteObject.getJSONObject("selectedOptions"));
                if (incompleteObject.has("subjectiveFileUploads")) {
                    store.setSectionAnswers(incompleteObject.getJSONObject("subjectiveFileUploads"));
                }
            }

            // Finds the first section whose label matches currentSection, ignoring case. It
            // overwrites that section's time with the remaining time and marks it passed. Other
            // sections are untouched.
            if (assessmentData.has("galridex:sectionAttempt")) {
                JSONObject sectionAttemptObject = assessmentData.getJSONObject("galridex:sectionAttempt");
                int currentSectionTime = sectionAttemptObject.getInt("currentSectionRemainingTime");
                String currentSectionTitle = sectionAttemptObject.getString("currentSection");
                for (int q = 0; q < sections.size(); q++) {
                    if (sections.get(q).getLabel().equalsIgnoreCase(currentSectionTitle)) {
                        sections.get(q).setTimeTaken(currentSectionTime);
                        sections.get(q).setPassed(true);
                        break;
                    }
                }
            }
            // The duration is given in minutes. For example, a totaltime of 30 gives 30 × 60000 =
            // 1,800,000 ms, and a missing value gives 0.
            durationMillis = (long) (resourceObject.optDouble("galridex:totaltime", 0) * 60000);

            minTime = resourceObject.optInt("galridex:minTime", 0);

            // Worked example: start = T and duration = 1,800,000. A non-live test with usedTime
            // 300,000 gets end = T + 1,500,000, so durationMillis becomes 1,500,000. A live test
            // keeps 1,800,000 and reads its generateResultsInstantly flag.
            Date endDate = new Date(startDate.getTime() + durationMillis);

            if (assessmentType.equalsIgnoreCase("live")) {
                if (resourceObject.has("galridex:generateResultsInstantly") && resourceObject.getBoolean("galridex:generateResultsInstantly")) {
                    generateResultsInstantly = true;
                }
            } else {
                endDate = new Date(endDate.getTime() - usedTime);
                generateResultsInstantly = false;
            }
            durationMillis = endDate.getTime() - startDate.getTime();

            if (resourceObject.has("galridex:instruction")) {
                instruction = resourceObject.getString("galridex:instruction");
            }

            boolean langFound = false;
            // A non-empty second language fixes the encodings up front, with "def" set to unicode
            // plus the second code, and the per-question encoding scan below is then skipped.
            if (resourceObject.has("galridex:anotherLang") && !resourceObject.getString("galridex:anotherLang").isEmpty()) {
                secondLang = resourceObject.getString("galridex:anotherLang");
                languageEncodings.put("def", "unicode");
                languageEncodings.put(secondLang, secondLang);
                langFound = true;
            }

            // Cleared so that only this parse's questions remain before parseQuestions starts
            // appending.
            questions.clear();
            // Without a second language, each question adds its own codes: "def" comes from
            // defEncoding or falls back to unicode, and each entry of its lang object is either an
            // object with an encoding field or a plain string. Keys build up across questions, and
            // a later question overwrites the value for a code that is already present.
            for (int qt = 0; qt < questionArray.length(); qt++) {
                JSONObject eachObject = questionArray.getJSONObject(qt);
                if (!langFound) {
                    if (eachObject.has("defEncoding")) {
                        languageEncodings.put("def", eachObject.getString("defEncoding"));
                    } else {
                        languageEncodings.put("def", "unicode");
                    }
                    if (!secondLang.isEmpty()) {
                        languageEncodings.put(secondLang, secondLang);
                    } else {
                        if (eachObject.has("lang")) {
                            Iterator<String> keys = eachObject.getJSONObject("lang").keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (eachObject.getJSONObject("lang").get(key) instanceof JSONObject) {
                                    languageEncodings.put(key, eachObject.getJSONObject("lang").getJSONObject(key).getString("encoding"));
                                } else {
                                    languageEncodings.put(key, eachObject.getJSONObject("lang").getString(key));
                                }
                            }
                        }
                    }
                }
                // Each question is parsed with the encodings gathered so far, including its own. A
                // code first seen on a later question is therefore not applied to earlier ones.
                parseQuestions(eachObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            parseFailed = true;
        }
    }

    /**
     * Turns one question or question group into QuestionEntity objects appended to questions. It
     * walks languageEncodings in insertion order: the "def" entry builds new entities in the
     * default language, and each other code present under the object's langData adds that
     * language's text to the entities just built. A missing required key throws JSONException to
     * the caller.
     */
    private void parseQuestions(JSONObject jsonObject) throws Resources.NotFoundException, JSONException {

        /**
         * filter multi-lang and lang specific
         */

        for (Map.Entry<String, String> entry : languageEncodings.entrySet()) {
            String langCode = entry.getKey();
            String langEncoding = entry.getValue();
            if (langCode.equals("def")) {

                String groupTextStr = "";
                // A group is marked by questiongroup reading "true". Its sub-questions sit in the
                // group's own question array.
                if (jsonObject.has("questiongroup") && jsonObject.getString("questiongroup").equals("true")) {
                    HashMap<String, String> groupText = new HashMap<>();
                    HashMap<String, String> groupInstruction = new HashMap<>();
                    if (jsonObject.has("grouptext")) {
                        if (!(jsonObject.get("grouptext") instanceof JSONArray)) {
                            // grouptext can be a single string or an array. Each array entry is
                            // wrapped in paragraph tags and appended in order.
                            groupTextStr = jsonObject.getString("grouptext");
                        } else {
                            JSONArray groupTextArray = jsonObject.getJSONArray("grouptext");

                            for (int p = 0; p < groupTextArray.length(); p++) {
                                groupTextStr = groupTextStr.concat("<P>" + groupTextArray.getString(p) + "</p>");
                            }
                        }
                    }
                    // One groupText map and one groupInstruction map are built per group and
                    // passed to the setter of every sub-question in it.
                    groupText.put(langCode, groupTextStr);
                    groupInstruction.put(langCode, jsonObject.optString("groupinstruction", ""));
                    String groupId = jsonObject.getString("id");
                    JSONArray questionJSONArray = jsonObject.getJSONArray("question");

                    for (int gl = 0; gl < questionJSONArray.length(); gl++) {

                        HashMap<String, String> encodingMap = new HashMap<>();
                        HashMap<String, String> questionText = new HashMap<>();
                        HashMap<String, String> solutionText = new HashMap<>();

                        JSONObject subQuestionObject = questionJSONArray.getJSONObject(gl);
                        QuestionEntity questionEntity = new QuestionEntity();
                        ArrayList<OptionsEntity> options = new ArrayList<>();

                        questionEntity.setMultiLangual(false);
                        questionEntity.setGroupInstruction(groupInstruction);
                        questionEntity.setGroupQuestion(true);
                        questionEntity.setGroupText(groupText);
                        questionEntity.setGroupId(groupId);
                        encodingMap.put(langCode, langEncoding);
                        questionEntity.setEncoding(encodingMap);
                        // Only the first comma-separated part is kept, so "Physics,Chemistry"
                        // becomes "Physics". An empty value falls back to the group's own section,
                        // trimmed the same way.
                        String subQuestionSection = subQuestionObject.optString("section", "");
                        if (!subQuestionSection.isEmpty()) {
                            subQuestionSection = subQuestionSection.split(",")[0];
                            questionEntity.setSection(subQuestionSection);
                        } else {
                            if (jsonObject.has("section")) {
                                subQuestionSection = firstSection(jsonObject.getString("section"));
                                questionEntity.setSection(subQuestionSection);
                            }
                        }
                        // Here the objective is optional and defaults to "". A plain question must
                        // have one.
                        questionEntity.setObjective(subQuestionObject.optString("galridex:objective", ""));
                        questionEntity.setQuestionType(subQuestionObject.getString("type"));
                        if (subQuestionObject.getString("type").equalsIgnoreCase("subjective")) {
                            hasSubjective = true;
                        }
                        // mark must be present. penalty and partialMark default to "0".
                        questionEntity.setMark(subQuestionObject.getString("mark"));
                        questionEntity.setPenalty(subQuestionObject.optString("penalty", "0"));
                        questionEntity.setPartialMark(subQuestionObject.optString("partialMark", "0"));

                        if (subQuestionObject.getString("type").equals("match")) {
                            ArrayList<String> matchOptions = new ArrayList<>();
                            JSONArray matchOptionsArray = subQuestionObject.getJSONObject("matchOptions").getJSONArray("option");
                            for (int m = 0; m < matchOptionsArray.length(); m++) {
                                matchOptions.add(matchOptionsArray.getString(m));
                            }
                            questionEntity.setMatchOptions(matchOptions);
                        }


                        // A text equal to "{}" is stored as empty text rather than shown
                        // literally.
                        if (!subQuestionObject.getString("text").equals("{}")) {
                            questionText.put(langCode, subQuestionObject.getString("text"));
                        } else {
                            questionText.put(langCode, "");
                        }

                        questionEntity.setQuestionText(questionText);
                        questionEntity.setQuestionId(subQuestionObject.getString("id"));
                        // bookmarkAnswers is empty except on the live review path, so elsewhere
                        // every question is left unbookmarked.
                        if (bookmarkAnswers.has(subQuestionObject.getString("id"))) {
                            questionEntity.setBookmark(true);
                            questionEntity.setBookMarkId(bookmarkAnswers.getString(subQuestionObject.getString("id")));
                        } else {
                            questionEntity.setBookmark(false);
                        }
                        if (answers != null) {
                            // Throws JSONException when the answers map has no entry for this id,
                            // which ends the parse.
                            JSONObject answerJSONObject = answers.getJSONObject(subQuestionObject.getString("id"));
                            if (!subQuestionObject.getString("type").equalsIgnoreCase("subjective")) {
                                // The correct option is always stored as JSON array text: a single
                                // value "o2" becomes ["o2"], and an array keeps its own text.
                                // Subjective questions get no correct option here.
                                if (!(answerJSONObject.getJSONObject("correctOptions").get("option") instanceof JSONArray)) {
                                    questionEntity.setCorrectOption(new JSONArray().put(answerJSONObject.getJSONObject("correctOptions").getString("option")).toString());
                                } else {
                                    questionEntity.setCorrectOption(answerJSONObject.getJSONObject("correctOptions").getJSONArray("option").toString());
                                }
                            }

                            solutionText.put(langCode, answerJSONObject.getJSONObject("solution").getString("text"));
                            questionEntity.setSolutionText(solutionText);
                            if (answerJSONObject.has("range")) {
                                questionEntity.setAnswerRangeObj(answerJSONObject.getJSONObject("range").toString());
                            } else {
                                questionEntity.setAnswerRangeObj("");
                            }

                            // Bonus Question
                            if (answerJSONObject.optBoolean("isBonusQuestion", false)) {
                                questionEntity.setBonusQuestion(true);
                            }
                        }
                        // Only the first sub-question in the array is flagged as the group's first
                        // question.
                        questionEntity.setFirstQuestionOfGroup(gl == 0);
                        // Only types other than numerical and subjective carry options. A single
                        // option entry is first wrapped into an array so that one loop handles
                        // both shapes.
                        if (!subQuestionObject.getString("type").equals("numerical") && !subQuestionObject.getString("type").equals("subjective")) {
                            JSONArray optionsJSONArray = new JSONArray();
                            if (subQuestionObject.getJSONObject("options").get("option") instanceof JSONArray) {
                                optionsJSONArray = subQuestionObject.getJSONObject("options").getJSONArray("option");
                            } else {
                                optionsJSONArray.put(subQuestionObject.getJSONObject("options").getString("option"));
                            }
                            for (int o = 0; o < optionsJSONArray.length(); o++) {
                                JSONObject optionObject = optionsJSONArray.getJSONObject(o);
                                OptionsEntity optionEntity = new OptionsEntity();
                                HashMap<String, String> optionText = new HashMap<>();
                                optionText.put(langCode, optionObject.getString("content").trim());
                                optionEntity.setContent(optionText);
                                // Every option starts with the same grey color. The review marking
                                // in doInBackground later recolors selected, correct and wrong
                                // options.
                                optionEntity.setColor(context.getResources().getColor(com.witbox.courses.R.color.dark_grey));
                                optionEntity.setOptionId(optionObject.getString("id").trim());
                                options.add(optionEntity);
                            }
                            questionEntity.setOptions(options);
                        }
                        questions.add(questionEntity);
                    }
                } else {
                    // A plain question gets null group maps and an empty group id. The
                    // other-language pass touches group maps only for groups, so these nulls are
                    // never dereferenced there.
                    HashMap<String, String> encodingMap = new HashMap<>();
                    HashMap<String, String> questionText = new HashMap<>();
                    HashMap<String, String> solutionText = new HashMap<>();
                    QuestionEntity questionEntity = new QuestionEntity();
                    ArrayList<OptionsEntity> options = new ArrayList<>();
                    questionEntity.setMultiLangual(false);
                    questionEntity.setBookmark(false);
                    questionEntity.setGroupInstruction(null);
                    questionEntity.setGroupQuestion(false);
                    questionEntity.setGroupText(null);
                    questionEntity.setGroupId("");
                    encodingMap.put(langCode, langEncoding);
                    questionEntity.setEncoding(encodingMap);

                    questionEntity.setQuestionType(jsonObject.getString("type"));
                    if (jsonObject.getString("type").equalsIgnoreCase("subjective")) {
                        hasSubjective = true;
                    }
                    questionEntity.setMark(jsonObject.getString("mark"));
                    questionEntity.setPenalty(jsonObject.optString("penalty", "0"));
                    questionEntity.setPartialMark(jsonObject.optString("partialMark", "0"));
                    String subQuestionSection = jsonObject.optString("section", "");
                    if (!subQuestionSection.isEmpty()) {
                        subQuestionSection = subQuestionSection.split(",")[0];
                        questionEntity.setSection(subQuestionSection);
                    }
                    // A plain question must have an objective; without one, a JSONException ends
                    // the parse.
                    questionEntity.setObjective(jsonObject.getString("galridex:objective"));

                    if (jsonObject.getString("type").equals("match")) {
                        ArrayList<String> matchOptions = new ArrayList<>();
                        JSONArray matchOptionsArray = jsonObject.getJSONObject("matchOptions").getJSONArray("option");
                        for (int m = 0; m < matchOptionsArray.length(); m++) {
                            matchOptions.add(matchOptionsArray.getString(m));
                        }
                        questionEntity.setMatchOptions(matchOptions);
                    }
                    if (!jsonObject.getString("text").equals("{}")) {
                        questionText.put(langCode, jsonObject.getString("text"));
                    } else {
                        questionText.put(langCode, "");
                    }

                    questionEntity.setQuestionText(questionText);
                    questionEntity.setQuestionId(jsonObject.getString("id"));
                    if (bookmarkAnswers.has(jsonObject.getString("id"))) {
                        questionEntity.setBookmark(true);
                        questionEntity.setBookMarkId(bookmarkAnswers.getString(jsonObject.getString("id")));
                    } else {
                        questionEntity.setBookmark(false);
                    }
                    if (answers != null) {
                        JSONObject answerJSONObject = answers.getJSONObject(jsonObject.getString("id"));
                        if (!jsonObject.getString("type").equalsIgnoreCase("subjective")) {
                            if (!(answerJSONObject.getJSONObject("correctOptions").get("option") instanceof JSONArray)) {
                                questionEntity.setCorrectOption(new JSONArray().put(answerJSONObject.getJSONObject("correctOptions").getString("option")).toString());
                            } else {
                                questionEntity.setCorrectOption(answerJSONObject.getJSONObject("correctOptions").getJSONArray("option").toString());
                            }
                        }
                        solutionText.put(langCode, answerJSONObject.getJSONObject("solution").getString("text"));
                        questionEntity.setSolutionText(solutionText);
                        // Same range rule as for sub-questions: the range object's JSON text, or
                        // an empty string when there is no range.
                        questionEntity.setAnswerRangeObj(answerJSONObject.has("range") ? answerJSONObject.getJSONObject("range").toString() : "");
                        if (answerJSONObject.optBoolean("isBonusQuestion", false)) {
                            questionEntity.setBonusQuestion(true);
                        }
                    }

                    if (!jsonObject.getString("type").equals("numerical") && !jsonObject.getString("type").equals("subjective")) {
                        JSONArray optionsJSONArray = new JSONArray();
                        if (jsonObject.getJSONObject("options").get("option") instanceof JSONArray) {
                            optionsJSONArray = jsonObject.getJSONObject("options").getJSONArray("option");
                        } else {
                            optionsJSONArray.put(jsonObject.getJSONObject("options").getString("option"));
                        }
                        for (int co = 0; co < optionsJSONArray.length(); co++) {
                            JSONObject optionObject = optionsJSONArray.getJSONObject(co);
                            OptionsEntity optionEntity = new OptionsEntity();
                            HashMap<String, String> optionText = new HashMap<>();
                            optionText.put(langCode, optionObject.getString("content").trim());
                            optionEntity.setContent(optionText);
                            optionEntity.setColor(context.getResources().getColor(com.witbox.courses.R.color.dark_grey));
                            optionEntity.setOptionId(optionObject.getString("id").trim());
                            options.add(optionEntity);
                        }
                        questionEntity.setOptions(options);
                    }
                    questions.add(questionEntity);
                }
            } else {
                // Other language codes add nothing unless the object has langData with that code.
                // In that case the entities just built by the "def" pass are updated in place
                // rather than new ones added.
                if (jsonObject.has("langData") && jsonObject.getJSONObject("langData").has(langCode)) {
                    JSONObject langObject = jsonObject.getJSONObject("langData").getJSONObject(langCode);
                    if (jsonObject.has("questiongroup") && jsonObject.getString("questiongroup").equals("true")) {
                        JSONArray questionJSONArray = jsonObject.getJSONArray("question");
                        // Points back to the first sub-question that the "def" pass appended. For
                        // example, with 10 entities in the list and 3 sub-questions, it starts at
                        // 7 and patches 7, 8 and 9.
                        int topPosition = questions.size() > 0 ? (questions.size() - questionJSONArray.length()) : 0;
                        String groupText = langObject.optString("groupinstruction", "");
                        String groupTextStr = "";
                        if (langObject.has("grouptext")) {
                            if (!(langObject.get("grouptext") instanceof JSONArray)) {
                                groupTextStr = langObject.getString("grouptext");
                            } else {
                                JSONArray groupTextArray = langObject.getJSONArray("grouptext");
                                for (int p = 0; p < groupTextArray.length(); p++) {
                                    groupTextStr = groupTextStr.concat("<p>" + groupTextArray.getString(p) + "</p>");
                                }
                            }
                        }
                        for (int gl = 0; gl < questionJSONArray.length(); gl++) {
                            JSONObject subQuestionObject = questionJSONArray.getJSONObject(gl);
                            questions.get(topPosition).setMultiLangual(true);
                            questions.get(topPosition).getEncoding().put(langCode, langEncoding);
                            questions.get(topPosition).getGroupInstruction().put(langCode, groupText);
                            questions.get(topPosition).getGroupText().put(langCode, groupTextStr);
                            if (answers != null) {
                                // The solution in this language is read from the answer's
                                // langData, keyed by the trimmed question id.
                                questions.get(topPosition).getSolutionText().put(langCode, answers.getJSONObject(questions.get(topPosition).getQuestionId().trim()).getJSONObject("langData").getJSONObject(langCode).getJSONObject("solution").getString("text"));
                            }
                            // A missing text reads as "" through optString, so it is stored as
                            // given; only "{}" is blanked.
                            if (!subQuestionObject.getJSONObject("langData").getJSONObject(langCode).optString("text", "").equals("{}")) {
                                questions.get(topPosition).getQuestionText().put(langCode, subQuestionObject.getJSONObject("langData").getJSONObject(langCode).getString("text"));
                            } else {
                                questions.get(topPosition).getQuestionText().put(langCode, "");
                            }
                            if (!questions.get(topPosition).getQuestionType().equals("numerical") && !questions.get(topPosition).getQuestionType().equals("subjective")) {
                                JSONArray optionsJSONArray = new JSONArray();
                                if (subQuestionObject.getJSONObject("langData").getJSONObject(langCode).getJSONObject("options").get("option") instanceof JSONArray) {
                                    optionsJSONArray = subQuestionObject.getJSONObject("langData").getJSONObject(langCode).getJSONObject("options").getJSONArray("option");
                                } else {
                                    optionsJSONArray.put(subQuestionObject.getJSONObject("langData").getJSONObject(langCode).getJSONObject("options").getString("option"));
                                }

                                for (int o = 0; o < optionsJSONArray.length(); o++) {
                                    JSONObject optionObject = optionsJSONArray.getJSONObject(o);
                                    // Options are matched by position, so this language's option o
                                    // updates the entity's option o. Both lists must be in the
                                    // same order.
                                    questions.get(topPosition).getOptions().get(o).getContent().put(langCode, optionObject.getString("content").trim());
                                }
                            }
                            topPosition++;
                        }
                    } else {
                        // A plain question's "def" entity is the last one appended, so that is the
                        // one patched here.
                        int topPosition = questions.size() > 0 ? questions.size() - 1 : 0;
                        questions.get(topPosition).setMultiLangual(true);
                        if (!langObject.getString("text").equals("{}")) {
                            questions.get(topPosition).getQuestionText().put(langCode, langObject.getString("text"));
                        } else {
                            questions.get(topPosition).getQuestionText().put(langCode, "");
                        }
                        questions.get(topPosition).getEncoding().put(langCode, langEncoding);
                        if (answers != null) {
                            questions.get(topPosition).getSolutionText().put(langCode, answers.getJSONObject(questions.get(topPosition).getQuestionId()).getJSONObject("langData").getJSONObject(langCode).getJSONObject("solution").getString("text"));
                        }
                        if (!questions.get(topPosition).getQuestionType().equals("numerical") && !questions.get(topPosition).getQuestionType().equals("subjective")) {
                            JSONArray optionsJSONArray = new JSONArray();
                            if (langObject.getJSONObject("options").get("option") instanceof JSONArray) {
                                optionsJSONArray = langObject.getJSONObject("options").getJSONArray("option");
                            } else {
                                optionsJSONArray.put(langObject.getJSONObject("options").getString("option"));
                            }
                            for (int co = 0; co < optionsJSONArray.length(); co++) {
                                JSONObject optionObject = optionsJSONArray.getJSONObject(co);
                                questions.get(topPosition).getOptions().get(co).getContent().put(langCode, optionObject.getString("content").trim());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the part before the first comma: "A,B" gives "A", and a string with no comma comes
     * back whole.
     */
    private String firstSection(String section) {
        return Arrays.asList(section.split(",")).get(0);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Opens the analytics screen for this assessment and always flags it as a live test. Stored
     * answers are cleared before the screen starts.
     */
    private void openReport(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(context, CourseAssessmentAnalyticsActivity.class);
        intent.putExtra("ASSESSMENT_id", assessmentId);
        intent.putExtra("ASSESSMENT_TITLE", title);
        intent.putExtra("ASSESSMENT_TYPE", assessmentType);
        intent.putExtra("IS_COURSE_DOWNLOADED", downloaded);
        intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("INDEX", index);
        intent.putExtra("IS_LIVE_TEST", true);
        intent.putExtra("IS_COMPLETED", completed);
        intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
        store.clearAnswers();
        context.startActivity(intent);
        dialogInterface.dismiss();
    }

    private static void dismissAlert(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Shown for "postLiveCourse". Cancel only closes the dialog; the positive button opens the
     * report through openReport.
     */
    private void showResultDeclaredDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(appLevel.getLocalizedString(com.witbox.courses.R.string.test_result_declared_msg2, "test_result_declared_msg2"))
                .setCancelable(true)
                .setNegativeButton(appLevel.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialogInterface, i) -> dismissDialog(dialogInterface, i))
                .setPositiveButton(appLevel.getLocalizedString(com.witbox.courses.R.string.view_report, "view_report"), (dialogInterface, i) -> openReport(dialogInterface, i));
        dialog.show();
    }

    /**
     * Shows whatever message doInBackground left, with one button that closes the dialog.
     */
    private void showMessageDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialogInterface, i) -> dismissAlert(dialogInterface, i));
        dialog.show();
    }

    /**
     * Orders items by the position of their objective in objectWise. A group uses its first
     * sub-question's objective, trimmed. Unlisted objectives get indexOf -1 and so come first.
     * Example: with objectWise [A,B], items with objectives B, A and X come out as X, A, B.
     */
    private JSONArray sortByObjectives(JSONArray jsonArray, final ArrayList<String> objectWise) throws JSONException {
        List<JSONObject> jsons = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsons.add(jsonArray.getJSONObject(i));
        }
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject j1, JSONObject j2) {
                String str1;
                String str2;
                try {
                    if (j1.has("questiongroup") && j1.getString("questiongroup").equals("true")) {
                        str1 = j1.getJSONArray("question").getJSONObject(0).getString("galridex:objective").trim();
                    } else {
                        str1 = j1.getString("galridex:objective");
                    }

                    if (j2.has("questiongroup") && j2.getString("questiongroup").equals("true")) {
                        str2 = j2.getJSONArray("question").getJSONObject(0).getString("galridex:objective").trim();
                    } else {
                        str2 = j2.getString("galridex:objective");
                    }

                    if (objectWise.indexOf(str1) == objectWise.indexOf(str2)) {
                        return 0;
                    } else if (objectWise.indexOf(str1) > objectWise.indexOf(str2)) {
                        return 1;
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                    // A read failure makes the pair compare as equal, so the stable sort leaves
                    // the two items in their existing order.
                    e.printStackTrace();
                }
                return 0;
            }
        });
        return new JSONArray(jsons);
    }

    /**
     * Same ordering as sortByObjectives, but keyed on the first comma part of the section. A group
     * uses its first sub-question's section.
     */
    private JSONArray sortBySections(JSONArray jsonArray, final ArrayList<String> objectWise) throws JSONException {
        List<JSONObject> jsons = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsons.add(jsonArray.getJSONObject(i));
        }
        Collections.sort(jsons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject j1, JSONObject j2) {
                String str1;
                String str2;
                try {
                    if (j1.has("questiongroup") && j1.getString("questiongroup").equals("true")) {
                        str1 = firstSection(j1.getJSONArray("question").getJSONObject(0).getString("section").trim());
                    } else {
                        str1 = firstSection(j1.getString("section"));
                    }

                    if (j2.has("questiongroup") && j2.getString("questiongroup").equals("true")) {
                        str2 = firstSection(j2.getJSONArray("question").getJSONObject(0).getString("section").trim());
                    } else {
                        str2 = firstSection(j2.getString("section"));
                    }

                    if (objectWise.indexOf(str1) == objectWise.indexOf(str2)) {
                        return 0;
                    } else if (objectWise.indexOf(str1) > objectWise.indexOf(str2)) {
                        return 1;
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        return new JSONArray(jsons);
    }

    /**
     * Copies the items into a list, sorts them with compareSequence and returns them as a new
     * JSONArray.
     */
    private JSONArray sortBySequence(JSONArray jsonArray) throws JSONException {
        List<JSONObject> jsons = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsons.add(jsonArray.getJSONObject(i));
        }
        try {
            // Any exception from the sort is ignored, and the list is returned in whatever order
            // it holds at that point.
            Collections.sort(jsons, (j1, j2) -> compareSequence(j1, j2));
        } catch (Exception ignored) {

        }
        return new JSONArray(jsons);
    }

    /**
     * Flags the first and last question of each run of equal sections in the final list order.
     * Example: sections [A, A, B] mark q0 first, q1 last, and q2 both first and last.
     * Objects.equals makes two null sections count as the same run.
     */
    private void markSectionBoundaries() {
        String currentSection = questions.get(0).getSection();
        questions.get(0).setFirstQuestionOfSection(true);
        if (questions.size() == 1) {
            questions.get(0).setLastQuestionOfSection(true);
        } else {
            for (int q = 1; q < questions.size(); q++) {
                if (!Objects.equals(currentSection, questions.get(q).getSection())) {
                    questions.get(q - 1).setLastQuestionOfSection(true);
                    questions.get(q).setFirstQuestionOfSection(true);
                    if (q == (questions.size() - 1)) {
                        questions.get(q).setLastQuestionOfSection(true);
                    }
                    currentSection = questions.get(q).getSection();
                } else {
                    if (q == (questions.size() - 1)) {
                        questions.get(q).setLastQuestionOfSection(true);
                    }
                }
            }
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // This default response, with its code from AppUtils, is what the 200 check below sees
        // when every fetch attempt throws.
        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        Map<String, String> map = new HashMap<>();
        // Preview reads the data from the assessmentData key and builds no answers map here.
        // Solutions appear only if parseAssessment loads them itself.
        if (preview) {
            try {
                HttpResponse previewResponse = HttpClient.get("preview/courses/" + courseId + "/assessmentspreview/" + assessmentId, map, false);
                if (previewResponse.getStatusCode() == 200) {
                    // The auth-mismatch body is returned as it stands, and onPostExecute matches
                    // that text to log the user out.
                    if (previewResponse.getBody().trim().equals("Auth token do not match")) {
                        return previewResponse.getBody();
                    }
                    assessmentData = new JSONObject(previewResponse.getBody()).getJSONObject("assessmentData");
                    parseAssessment();
                    // "true" is returned even when parsing failed; parseFailed carries that case
                    // to onPostExecute.
                    return "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "no_data";
        } else {
            // Bookmark mode loads one saved question. parseAssessment does not run here, so this
            // path sets the type, timing and encoding fields itself.
            if (bookmarkMode) {
                try {
                    HttpResponse bookmarkResponse = HttpClient.get("bookmark/" + bookmarkId + "/get", map, true);
                    if (bookmarkResponse.getStatusCode() == 200) {
                        if (bookmarkResponse.getBody().trim().equals("Auth token do not match")) {
                            return bookmarkResponse.getBody();
                        }
                        JSONObject jsonObject = new JSONObject(bookmarkResponse.getBody());
                        // A response with an error key sends its text to the message dialog
                        // through "errorCode".
                        if (!jsonObject.has("error")) {
                            JSONObject questionItem = jsonObject.getJSONObject("questionData");
                            assessmentId = jsonObject.getString("assessmentId");
                            courseId = jsonObject.getString("courseId");
                            assessmentType = "practice";
                            postSubmitMessage = "";
                            durationMillis = 0l;
                            minTime = 0;
                            questions.clear();
                            languageEncodings.put("def", questionItem.has("defEncoding") ? questionItem.getString("defEncoding") : "unicode");
                            if (questionItem.has("lang")) {
                                Iterator<String> keys = questionItem.getJSONObject("lang").keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (questionItem.getJSONObject("lang").get(key) instanceof JSONObject) {
                                        languageEncodings.put(key, questionItem.getJSONObject("lang").getJSONObject(key).getString("encoding"));
                                    } else {
                                        languageEncodings.put(key, questionItem.getJSONObject("lang").getString(key));
                                    }
                                }
                            }
                            // Parses the body a second time to read the next bookmark's id,
                            // defaulting to "".
                            nextBookmark = new JSONObject(bookmarkResponse.getBody()).optString("nextBookmark", "");
                            answers = new JSONObject();
                            // With a subQuestionId, only that sub-question's answer and question
                            // object are used, and the object is parsed as a plain question.
                            // Without one, the whole item is parsed and its answer is keyed by the
                            // item's _id.
                            if (jsonObject.has("subQuestionId")) {
                                String subQuestionId = jsonObject.getString("subQuestionId");
                                if (questionItem.get("answer") instanceof JSONArray) {
                                    JSONArray answerArray = questionItem.getJSONArray("answer");
                                    for (int i = 0; i < answerArray.length(); i++) {
                                        JSONObject obj = answerArray.getJSONObject(i);
                                        if (obj.getString("questionId").equals(subQuestionId)) {
                                            answers.put(obj.getString("questionId"), obj);
                                            break;
                                        }
                                    }
                                }
                                JSONArray questionArray = questionItem.getJSONArray("question");
                                for (int j = 0; j < questionArray.length(); j++) {
                                    JSONObject questionObject = questionArray.getJSONObject(j);
                                    if (questionObject.getString("id").equals(subQuestionId)) {
                                        // Reads the section flag already held by the store,
                                        // because parseAssessment has not run on this path.
                                        if (store.isSectionWise()) {
                                            sectionNames.add(firstSection(questionObject.getString("section")));
                                        }
                                        objectives.add(questionObject.getString("galridex:objective"));
                                        parseQuestions(questionObject);
                                        break;
                                    }
                                }
                            } else {
                                answers.put(questionItem.getString("_id"), questionItem.getJSONObject("answer"));
                                if (store.isSectionWise()) {
                                    sectionNames.add(firstSection(questionItem.getString("section")));
                                }
                                objectives.add(questionItem.getString("galridex:objective"));
                                parseQuestions(questionItem);
                            }


                        } else {
                            message = jsonObject.getString("error");
                            return "errorCode";
                        }
                    } else {
                        return "no_data";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "no_data";
                }
            } else {
                // Review path: fetches the assessment together with the user's report, builds the
                // answer and bookmark maps, parses, and then colors and remarks each question from
                // the report.
                if (liveFlag) {
                    if (useCourseId) {
                        map.put("courseId", courseId);
                    }

                    try {
                        response = HttpClient.get("v1/assessments/" + assessmentId + "/users", map, true);
                        JSONObject resultsObject = new JSONObject(response.getBody());
                        assessmentData = resultsObject.getJSONObject("assessment");
                        JSONArray answerArray = assessmentData.getJSONObject("galridex:resource").getJSONObject("galridex:answers").getJSONArray("answer");
                        answers = new JSONObject();
                        for (int i = 0; i < answerArray.length(); i++) {
                            JSONObject object = answerArray.getJSONObject(i);
                            answers.put(object.getString("questionId"), object);
                        }

                        if (resultsObject.has("bookmarks")) {
                            JSONArray bookmarkArray = resultsObject.getJSONObject("bookmarks").getJSONArray("data");
                            for (int i = 0; i < bookmarkArray.length(); i++) {
                                JSONObject object = bookmarkArray.getJSONObject(i);
                                if (object.has("subQuestionId")) {
                                    // A bookmark on a sub-question is keyed by subQuestionId, any
                                    // other by itemId, so it matches the id that parseQuestions
                                    // looks up.
                                    bookmarkAnswers.put(object.getString("subQuestionId"), object.getString("_id"));
                                } else {
                                    bookmarkAnswers.put(object.getString("itemId"), object.getString("_id"));
                                }
                            }
                        }

                        if (reportKey.isEmpty()) {
                            // Prefers the live report when the response has one, otherwise the
                            // practice report. A key passed to the constructor is kept as given.
                            reportKey = new JSONObject(response.getBody()).has("liveReport") ? "liveReport" : "practiceReport";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "no_data";
                    }
                    // Runs after answers is filled, so each QuestionEntity gets its correct
                    // options and solution text before the marking below.
                    parseAssessment();
                    try {
                        // Only the first entry of userQuestionLevelReport is read.
                        JSONArray correctQuestionIds = new JSONObject(response.getBody()).getJSONObject(reportKey).getJSONArray("userQuestionLevelReport").getJSONObject(0).getJSONArray("correctQuestionIds");
                        JSONArray wrongQuestionIds = new JSONObject(response.getBody()).getJSONObject(reportKey).getJSONArray("userQuestionLevelReport").getJSONObject(0).getJSONArray("incorrectQuestionIds");
                        JSONObject userSelectedOptions;
                        // userSelectedOptions may come as an array; it is converted to an object
                        // so that it can be looked up by question id.
                        if (new JSONObject(response.getBody()).getJSONObject(reportKey).getJSONArray("userQuestionLevelReport").getJSONObject(0).get("userSelectedOptions") instanceof JSONArray) {
                            userSelectedOptions = AppUtils.jsonArrayToObject(new JSONObject(response.getBody()).getJSONObject(reportKey).getJSONArray("userQuestionLevelReport").getJSONObject(0).getJSONArray("userSelectedOptions"));
                        } else {
                            userSelectedOptions = new JSONObject(response.getBody()).getJSONObject(reportKey).getJSONArray("userQuestionLevelReport").getJSONObject(0).getJSONObject("userSelectedOptions");
                        }
                        // Turns an option's index into its letter, from index 0 as A up to index
                        // 15 as P.
                        char[] charArr = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P'};
                        String correctOptionStr = appLevel.getLocalizedString(com.witbox.courses.R.string.correct_options, "correct_options");
                        String yourAnswerStr = appLevel.getLocalizedString(com.witbox.courses.R.string.your_answers, "your_answers");
                        String bonusMarksStr = appLevel.getLocalizedString(com.witbox.courses.R.string.bonus_marks, "bonus_marks");
                        for (int i = 0; i < questions.size(); i++) {
                            QuestionEntity question = questions.get(i);
                            String quesId = question.getQuestionId();
                            // Every question needs an entry here. A missing one throws, and the
                            // outer catch then stops marking the remaining questions while the
                            // method still returns "true".
                            JSONArray userAnswers = userSelectedOptions.getJSONArray(quesId.trim());
                            JSONArray correctOptionsArray = null;
                            if (question.getQuestionType().equals("subjective")) {
                                // A subjective question has no key, so its correct option is set
                                // to the user's first answer.
                                question.setCorrectOption(userAnswers.getString(0));
                            } else {
                                correctOptionsArray = new JSONArray(question.getCorrectOption());
                            }
                            boolean isCorrect = AppUtils.jsonArrayContains(correctQuestionIds, quesId);
                            String remark;
                            if (isCorrect) {
                                remark = appLevel.getLocalizedString(com.witbox.courses.R.string.right_question_remark, "right_question_remark");
                                question.setReviseListColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                // Correct objective: a bonus question gets all its correct options
                                // colored and the mark appended to the remark. Otherwise, the
                                // user's chosen options turn green and are flagged as the user's
                                // answers.
                                if (question.getQuestionType().equals("objective")) {
                                    try {
                                        if (question.isBonusQuestion()) {
                                            for (byte ai = 0; ai < correctOptionsArray.length(); ai++) {
                                                String correctOpt = correctOptionsArray.getString(ai);
                                                for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                                    if (question.getOptions().get(opts).getOptionId().equals(correctOpt)) {
                                                        question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                                    }
                                                }
                                            }
                                            remark += " | " + bonusMarksStr + question.getMark();
                                        } else {
                                            for (byte ai = 0; ai < userAnswers.length(); ai++) {
                                                String correctOpt = userAnswers.getString(ai);
                                                for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                                    if (question.getOptions().get(opts).getOptionId().equals(correctOpt)) {
                                                        question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                                        question.getOptions().get(opts).setIsUserAnswer(true);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (question.getQuestionType().equals("multichoice")) {
                                    StringBuilder builder = new StringBuilder();
                                    StringBuilder correctOptionB = new StringBuilder();
                                    boolean isSubMarks = true;
                                    try {
                                        if (question.isBonusQuestion()) {
                                            for (byte ai = 0; ai < correctOptionsArray.length(); ai++) {
                                                String correctOpt = correctOptionsArray.getString(ai);
                                                for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                                    if (question.getOptions().get(opts).getOptionId().equals(correctOpt)) {
                                                        question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                                    }
                                                }
                                            }
                                            // A bonus question turns off the "your answers" part,
                                            // and the remark shows the bonus mark instead.
                                            isSubMarks = false;
                                        } else {
                                            for (byte ai = 0; ai < userAnswers.length(); ai++) {
                                                String answer = userAnswers.getString(ai);
                                                for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                                    if (question.getOptions().get(opts).getOptionId().equals(answer)) {
                                                        if (AppUtils.jsonArrayContains(correctOptionsArray, answer)) {
                                                            question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                                        } else {
                                                            question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.red));
                                                        }
                                                        question.getOptions().get(opts).setIsUserAnswer(true);
                                                        builder.append(charArr[opts]);
                                                        builder.append(",");
                                                    }
                                                }
                                            }
                                        }
                                        // All correct options turn green and their letters are
                                        // collected. This runs after the user's picks, so green
                                        // wins on an option that is both picked and correct.
                                        for (byte c = 0; c < correctOptionsArray.length(); c++) {
                                            String correctOpt = correctOptionsArray.getString(c);
                                            for (byte ct = 0; ct < question.getOptions().size(); ct++) {
                                                if (question.getOptions().get(ct).getOptionId().equals(correctOpt)) {
                                                    question.getOptions().get(ct).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                                    correctOptionB.append(charArr[ct]);
                                                    correctOptionB.append(",");
                                                }
                                            }
                                        }
                                        if (isSubMarks) {
                                            // The trailing comma is cut off each list. For
                                            // example, correct options at indexes 1 and 3 and user
                                            // picks at 1 and 3 give the correct-options label,
                                            // then "B,D | ", then the your-answers label, then
                                            // "B,D".
                                            remark = correctOptionStr + correctOptionB.substring(0, correctOptionB.length() - 1) + " | " + yourAnswerStr + builder.substring(0, builder.length() - 1);
                                        } else {
                                            remark = correctOptionStr + correctOptionB.substring(0, correctOptionB.length() - 1) + " | " + bonusMarksStr + question.getMark();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (AppUtils.jsonArrayContains(wrongQuestionIds, quesId)) {
                                remark = appLevel.getLocalizedString(com.witbox.courses.R.string.wrong_question_remark, "wrong_question_remark");
                                question.setReviseListColor(context.getResources().getColor(com.witbox.courses.R.color.red));
                                // Wrong objective: the user's picks turn red first, then the
                                // correct options turn green.
                                if (question.getQuestionType().equals("objective")) {
                                    try {
                                        for (byte ta = 0; ta < userAnswers.length(); ta++) {
                                            String tAns = userAnswers.getString(ta);
                                            for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                                if (question.getOptions().get(opts).getOptionId().equals(tAns)) {
                                                    question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.red));
                                                    question.getOptions().get(opts).setIsUserAnswer(true);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    for (byte ai = 0; ai < correctOptionsArray.length(); ai++) {
                                        String correctOpt = correctOptionsArray.getString(ai);
                                        for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                            if (question.getOptions().get(opts).getOptionId().equals(correctOpt)) {
                                                question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                            }
                                        }
                                    }
                                } else if (question.getQuestionType().equals("multichoice")) {
                                    StringBuilder builder = new StringBuilder();
                                    // set once a selected option is not among the correct ones
                                    boolean hasWrongAnswer = false;
                                    try {
                                        for (byte ta = 0; ta < userAnswers.length(); ta++) {
                                            String tAns = userAnswers.getString(ta);
                                            for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                                if (question.getOptions().get(opts).getOptionId().equals(tAns)) {
                                                    if (AppUtils.jsonArrayContains(correctOptionsArray, tAns)) {
                                                        question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                                    } else {
                                                        question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.red));
                                                        hasWrongAnswer = true;
                                                    }
                                                    question.getOptions().get(opts).setIsUserAnswer(true);
                                                    builder.append(charArr[opts]);
                                                    builder.append(",");
                                                }
                                            }
                                        }
                                        // Only when some selected option was wrong does the remark
                                        // list both sets and the correct options turn green. If
                                        // every selected option was correct but some were missed,
                                        // only the picks are colored and the generic wrong remark
                                        // stays.
                                        if (hasWrongAnswer) {
                                            StringBuilder correctOptionBuilder = new StringBuilder();
                                            for (byte b = 0; b < correctOptionsArray.length(); b++) {
                                                String correctOpt = correctOptionsArray.getString(b);
                                                for (byte ct = 0; ct < question.getOptions().size(); ct++) {
                                                    if (question.getOptions().get(ct).getOptionId().equals(correctOpt)) {
                                                        question.getOptions().get(ct).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                                        correctOptionBuilder.append(charArr[ct]);
                                                        correctOptionBuilder.append(",");
                                                    }
                                                }
                                            }
                                            remark = correctOptionStr + correctOptionBuilder.substring(0, correctOptionBuilder.length() - 1) + " | " + yourAnswerStr + builder.substring(0, builder.length() - 1);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                // A question in neither id list counts as skipped, and its correct
                                // options are shown in green.
                                remark = appLevel.getLocalizedString(com.witbox.courses.R.string.skipped_question_remark, "skipped_question_remark");
                                question.setReviseListColor(context.getResources().getColor(com.witbox.courses.R.color.galridex_blue));
                                if (question.getQuestionType().equals("objective") || question.getQuestionType().equals("multichoice")) {
                                    for (byte ai = 0; ai < correctOptionsArray.length(); ai++) {
                                        String correctOpt = correctOptionsArray.getString(ai);
                                        for (byte opts = 0; opts < question.getOptions().size(); opts++) {
                                            if (question.getOptions().get(opts).getOptionId().equals(correctOpt)) {
                                                question.getOptions().get(opts).setColor(context.getResources().getColor(com.witbox.courses.R.color.green_button));
                                            }
                                        }
                                    }
                                }
                            }
                            question.setSolutionRemark(remark);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (useCourseId) {
                        try {
                            // A course on removable storage is read from a decrypted local file. A
                            // path beginning with "content" is treated as a document tree URI, and
                            // any other path as a plain directory.
                            if (courseType.equalsIgnoreCase("sdcard")) {
                                String filesDirectory = UserSession2.getInstance(context).getDownloadPath("sdcard");
                                CourseDecryptManager mgr;
                                if (filesDirectory.startsWith("content")) {
                                    Uri filesUri = Uri.parse(filesDirectory);
                                    DocumentFile documentFile = DocumentFile.fromTreeUri(context, filesUri);
                                    DocumentFile assetsDir = documentFile.findFile(courseId);
                                    // When no folder has the exact course id as its name, the
                                    // first child whose name contains the id is used.
                                    if (assetsDir == null) {
                                        DocumentFile[] allAssets = documentFile.listFiles();
                                        if (allAssets != null) {
                                            for (DocumentFile eachAsset : allAssets) {
                                                if (eachAsset.getName().contains(courseId)) {
                                                    assetsDir = documentFile.findFile(eachAsset.getName());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    mgr = CourseDecryptManager.fromDocumentFile(context, courseId, assetsDir);
                                } else {
                                    mgr = CourseDecryptManager.fromPath(courseId, filesDirectory + File.separator + courseId);
                                }

                                // The decrypted text must be the full assessment JSON with an
                                // answers array; any failure here falls to the catch below and
                                // then to the response check.
                                JSONObject jsonObject = new JSONObject(mgr.decryptFile(assessmentId));
                                assessmentData = jsonObject;
                                JSONArray answerArray = jsonObject.getJSONObject("galridex:resource").getJSONObject("galridex:answers").getJSONArray("answer");
                                answers = new JSONObject();
                                for (int i = 0; i < answerArray.length(); i++) {
                                    JSONObject object = answerArray.getJSONObject(i);
                                    answers.put(object.getString("questionId"), object);
                                }
                                parseAssessment();
                                return "true";
                            }
                            // The validity call's response is not read. If it throws, the rest of
                            // this block is skipped and the default response remains.
                            if (controlledFlow || AppUtils.isValidationRequired(courseType)) {
                                HttpClient.get("courses/" + courseId + "/assessments/" + assessmentId + "/isValid", map, true);
                            }
                            if (downloaded) {
                                String directory = UserSession2.getInstance(context).getDownloadPath(courseType)
                                        + File.separator + appLevel.getUserFolderName() + File.separator + courseId;
                                String assessmentJson = CourseDecryptManager.fromPath(courseId, directory).decryptFile(assessmentId);
                                // An empty decrypt result falls through to the server fetch below.
                                if (!assessmentJson.isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(assessmentJson);
                                    assessmentData = jsonObject;
                                    JSONArray answerArray = jsonObject.getJSONObject("galridex:resource").getJSONObject("galridex:answers").getJSONArray("answer");
                                    answers = new JSONObject();
                                    for (int i = 0; i < answerArray.length(); i++) {
                                        JSONObject object = answerArray.getJSONObject(i);
                                        answers.put(object.getString("questionId"), object);
                                    }
                                    parseAssessment();
                                    return "true";
                                }
                            }
                            // Course fetches send courseId as a query value; the non-course branch
                            // sends an empty map.
                            map.put("courseId", courseId);
                            response = HttpClient.get("v1/assessments/" + assessmentId, map, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            response = HttpClient.get("v1/assessments/" + assessmentId, map, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (response.getStatusCode() == 200) {
                        if (response.getBody().trim().equals("Auth token do not match")) {
                            return response.getBody();
                        }
                        try {
                            assessmentData = new JSONObject(response.getBody());
                            JSONObject resourceObject = assessmentData.getJSONObject("galridex:resource");
                            String status = assessmentData.optString("status", "");
                            // The status is compared ignoring case, and returned as the server
                            // wrote it; onPostExecute also compares it ignoring case.
                            if (status.equalsIgnoreCase("preLive")) {
                                // The start and end times are formatted into the message shown to
                                // the user before the window opens.
                                String startTime = AppUtils.formatDate(resourceObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                String endTime = AppUtils.formatDate(resourceObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                message = appLevel.getFormattedLocalizedString(com.witbox.courses.R.string.takeassessmentfrom, "takeassessmentfrom", startTime, endTime);
                                return status;
                            } else if (status.equalsIgnoreCase("postLive")) {
                                // After the window, a declared result for an attempted test
                                // returns "postLiveCourse" for a course loader, which opens the
                                // report dialog. Every other postLive case returns the status with
                                // a message.
                                if (assessmentData.optBoolean("attempted", false)) {
                                    if (assessmentData.getBoolean("resultDeclared")) {
                                        message = appLevel.getLocalizedString(com.witbox.courses.R.string.test_result_declared_msg, "test_result_declared_msg");
                                        if (useCourseId) {
                                            return "postLiveCourse";
                                        }
                                        return status;
                                    } else {
                                        message = resourceObject.optString("galridex:postSubmitMessage", appLevel.getLocalizedString(com.witbox.courses.R.string.resultsnotdeclared, "resultsnotdeclared"));
                                    }
                                } else {
                                    String startTime = AppUtils.formatDate(resourceObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                    String endTime = AppUtils.formatDate(resourceObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                    message = appLevel.getFormattedLocalizedString(com.witbox.courses.R.string.failedtotakefrom, "failedtotakefrom", startTime, endTime);
                                }
                                return status;
                            } else {
                                // An attempted test that is still live is turned away as
                                // "postLive", with the post-submit message or a default text.
                                if (status.equalsIgnoreCase("live")) {
                                    if (assessmentData.optBoolean("attempted", false)) {
                                        message = !resourceObject.optString("galridex:postSubmitMessage", "").isEmpty() ? resourceObject.optString("galridex:postSubmitMessage", "") : appLevel.getLocalizedString(com.witbox.courses.R.string.resultsnotdeclared, "resultsnotdeclared");
                                        return "postLive";
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return "no_data";
                        }
                        // Any other status, including none, proceeds to parse and play.
                        parseAssessment();
                    } else {
                        return "no_data";
                    }
                }
            }
        }
        return "true";
    }

    @Override
    protected void onPostExecute(String resultStr) {
        super.onPostExecute(resultStr);
        // Nothing can be shown without a context.
        if (context == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Auth mismatch cancels the task and logs the user out before any dialog is shown.
        if (resultStr.equals("Auth token do not match")) {
            cancel(true);
            AppUtils.logoutUser(context);
        } else {
            if (resultStr.equals("errorCode")) {
                showMessageDialog();
                return;
            }
            if (resultStr.equalsIgnoreCase("postLiveCourse")) {
                showResultDeclaredDialog();
                return;
            }
            // "attempt_expired" is also routed to the message dialog.
            if (resultStr.equalsIgnoreCase("preLive") || resultStr.equalsIgnoreCase("postLive") || resultStr.equalsIgnoreCase("attempt_expired")) {
                showMessageDialog();
            } else {
                // The player opens only when data arrived and parsing finished without a
                // JSONException.
                if (!resultStr.equals("no_data") && !parseFailed) {
                    store.clearQuestions();
                    store.setQuestions(questions);
                    store.setObjectives(objectives);
                    store.setSections(sectionNames);
                    // The store receives the values in the pairings written here; setCourseId
                    // takes assessmentId, for example, and setUserId takes the title. Keep these
                    // pairings when changing either side.
                    store.setCourseId(assessmentId);
                    store.setUserId(title);
                    store.setTestId(lang);
                    store.setReviewMode(liveFlag);
                    store.setFinished(preview);
                    store.setExamMode(arrangeByTopic);
                    store.setSectionWise(showSectionGrouping);
                    store.setLocked(useCourseId);
                    store.setMarked(downloaded);
                    store.setSubjectName(courseType);
                    store.setShowAnswers(controlledFlow);
                    store.setObjectiveName(courseId);
                    store.setSectionName(index);
                    store.setStartTime(durationMillis);
                    store.setQuestionIndex(minTime);
                    store.setSelectedSection(assessmentType);
                    store.setScoreShown(generateResultsInstantly);
                    store.setSectionTitle(postSubmitMessage);
                    store.setSessionTitle(instruction);
                    store.setAnswerKeyMap(languageEncodings);
                    store.setElapsedTime(usedTime);
                    store.setAutoSubmit(showSolutionsAfterQuestion);
                    // startDate is null when parseAssessment never ran, as on the bookmark path,
                    // so the current time is used instead.
                    if (startDate != null) {
                        store.setTimeRemaining(startDate.getTime());
                    } else {
                        store.setTimeRemaining(new Date().getTime());
                    }
                    store.setAnswerSheet(assessmentData);
                    store.setAllowBack(hasSubjective);
                    store.setShowResult(bookmarkSupport);
                    store.setPaused(bookmarkMode);
                    store.setLastAnswer(bookmarkId);
                    store.setCurrentObjective(nextBookmark);
                    store.setProgressItems(sections);
                    // Section start and end flags are set on the final question order, after
                    // sorting and after the list is handed to the store.
                    markSectionBoundaries();
                    Intent intent = new Intent(context, AssessmentPlayerActivity2.class);
                    // A running player is finished first, so the new one replaces it.
                    if (context instanceof AssessmentPlayerActivity2) {
                        // finish previous instance to open a new one
                        ((AssessmentPlayerActivity2) context).finish();
                    }
                    context.startActivity(intent);
                    if (context instanceof QuizOverviewActivity) {
                        ((QuizOverviewActivity) context).finish();
                    }
                } else {
                    // Reached for "no_data" and for a parse that set parseFailed.
                    Toast.makeText(context, appLevel.getLocalizedString(com.witbox.courses.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The message is set on every run, with the title filled into the localized loading text.
        progressDialog.setMessage(appLevel.getFormattedLocalizedString(com.witbox.courses.R.string.loading2, "loading2", title));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

}
