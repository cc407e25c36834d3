package backend;

import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Backend replacement for the app's server: assessments (quizzes). An assessment ("assessments")
 * holds its resource (sections, questions of the five types, times) and its answer key; the
 * user's attempt ("assessmentAttempts") holds the answers saved while the quiz runs, the files
 * uploaded for subjective questions and, once submitted, the score computed from the answer key.
 * Question bookmarks go to "questionBookmarks" (listed by DownloadRoutes), error reports to
 * "assessmentErrorReports".
 */
public class AssessmentRoutes implements Routes {

    private DataStore store;

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        router.get(BASE + "v1/assessments/{id}", this::assessment);
        router.get(BASE + "v1/assessments/{id}/users", this::review);
        router.get(BASE + "v1/assessments/{id}/analytics", this::analytics);
        router.post(BASE + "v1/assessments/{id}/submit", this::submit);
        router.post(BASE + "assessments/{id}/questions/attempted/update", this::saveAnswers);
        router.post(BASE + "assessments/{id}/errorReport", this::errorReport);
        router.get(BASE + "assessments/{id}/meta", this::meta);
        router.get(BASE + "preview/courses/{courseId}/assessmentspreview/{id}", this::preview);
        router.get(BASE + "courses/{courseId}/assessments/{id}/isAttempted", this::attempts);
        router.get(BASE + "courses/{courseId}/assessments/{id}/isValid", this::valid);
        router.post(BASE + "courses/{courseId}/assessments/{id}/questions/{questionId}/mobile/upload", this::upload);
        router.post(BASE + "courses/{courseId}/assessments/{id}/questions/{questionId}/file/delete", this::deleteFile);
        router.post(BASE + "bookmark/assessment/question/add", this::addBookmark);
        router.post(BASE + "bookmark/delete", this::deleteBookmark);
        router.get(BASE + "bookmark/{bookmarkId}/get", this::bookmark);
    }

    // ── Assessments ──────────────────────────────────────────────────────────

    private JsonObject find(String id) throws HttpError {
        JsonObject assessment = store.find("assessments", "_id", id);
        if (assessment == null) {
            throw new HttpError(404, "No such assessment");
        }
        return assessment;
    }

    private static boolean isLive(JsonObject assessment) {
        return string(assessment.getAsJsonObject("resource"), "galridex:type").equalsIgnoreCase("live");
    }

    /** "preLive", "live" or "postLive" for a live test by its window; "" for any other test. */
    private static String status(JsonObject assessment) {
        if (!isLive(assessment)) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (now < assessment.get("startTime").getAsLong()) {
            return "preLive";
        }
        return now > assessment.get("endTime").getAsLong() ? "postLive" : "live";
    }

    private static boolean resultDeclared(JsonObject assessment) {
        return !isLive(assessment) || System.currentTimeMillis() > assessment.get("endTime").getAsLong();
    }

    /** The assessment as the app reads it; with its answer key under galridex:answers when asked. */
    private static JsonObject assessmentJson(JsonObject assessment, boolean withAnswers) {
        JsonObject resource = assessment.getAsJsonObject("resource").deepCopy();
        if (isLive(assessment)) {
            resource.add("galridex:startTime", assessment.get("startTime"));
            resource.add("galridex:endTime", assessment.get("endTime"));
        }
        if (withAnswers || string(resource, "galridex:showSolutionsAfter").equalsIgnoreCase("question")) {
            JsonObject answers = new JsonObject();
            answers.add("answer", assessment.getAsJsonArray("answers").deepCopy());
            resource.add("galridex:answers", answers);
        }
        JsonObject json = new JsonObject();
        json.addProperty("_id", string(assessment, "_id"));
        json.addProperty("status", status(assessment));
        json.add("galridex:resource", resource);
        return json;
    }

    /** Every question of the assessment, the sub-questions of a group in its place. */
    private static List<JsonObject> questions(JsonObject assessment) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject resource = assessment.getAsJsonObject("resource");
        for (JsonElement element : resource.getAsJsonObject("galridex:questions").getAsJsonArray("question")) {
            JsonObject question = element.getAsJsonObject();
            if (string(question, "questiongroup").equals("true")) {
                for (JsonElement sub : question.getAsJsonArray("question")) {
                    list.add(sub.getAsJsonObject());
                }
            } else {
                list.add(question);
            }
        }
        return list;
    }

    private static JsonObject answerKey(JsonObject assessment, String questionId) {
        for (JsonElement element : assessment.getAsJsonArray("answers")) {
            if (string(element.getAsJsonObject(), "questionId").equals(questionId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> strings(JsonElement value) {
        List<String> list = new ArrayList<>();
        if (value == null || value.isJsonNull()) {
            return list;
        }
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                list.add(element.getAsString().trim());
            }
        } else {
            list.add(value.getAsString().trim());
        }
        return list;
    }

    private static double number(JsonObject question, String name) {
        String value = string(question, name);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** GET v1/assessments/{id} (courseId): the assessment to take, with the user's unfinished attempt. */
    private JsonObject assessment(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        JsonObject json = assessmentJson(assessment, false);
        synchronized (store) {
            json.addProperty("attempted", submittedAttempts(user, assessment).size() > 0);
            json.addProperty("resultDeclared", resultDeclared(assessment));
            JsonObject attempt = openAttempt(user, assessment);
            if (attempt != null) {
                JsonObject incomplete = new JsonObject();
                incomplete.add("totalTime", attempt.get("totalTime"));
                incomplete.add("selectedOptions", attempt.getAsJsonObject("selectedOptions").deepCopy());
                if (attempt.getAsJsonObject("subjectiveFileUploads").size() > 0) {
                    incomplete.add("subjectiveFileUploads", attempt.getAsJsonObject("subjectiveFileUploads").deepCopy());
                }
                json.add("incompleteAttempt", incomplete);
            }
        }
        return json;
    }

    /** GET assessments/{id}/meta: what the course's contents show before the quiz opens. */
    private JsonObject meta(Request request) throws HttpError {
        request.user();
        return metaJson(find(request.pathParam("id")));
    }

    private static JsonObject metaJson(JsonObject assessment) {
        JsonObject resource = assessment.getAsJsonObject("resource");
        JsonObject meta = assessment.getAsJsonObject("meta").deepCopy();
        meta.addProperty("galridex:title", string(resource, "galridex:title"));
        meta.addProperty("galridex:instruction", string(resource, "galridex:instruction"));
        meta.addProperty("galridex:type", string(resource, "galridex:type"));
        meta.add("galridex:totaltime", resource.get("galridex:totaltime"));
        List<JsonObject> questions = questions(assessment);
        double maxMarks = 0;
        for (JsonObject question : questions) {
            maxMarks += number(question, "mark");
        }
        meta.addProperty("galridex:totalQuestions", questions.size());
        meta.addProperty("galridex:maxMarks", (long) maxMarks);
        JsonObject record = new JsonObject();
        record.addProperty("_id", string(assessment, "_id"));
        record.add("galridex:resource", meta);
        JsonArray data = new JsonArray();
        data.add(record);
        JsonObject json = new JsonObject();
        json.add("data", data);
        return json;
    }

    /** GET preview/courses/{c}/assessmentspreview/{id}: a sample course's quiz, without sign-in. */
    private JsonObject preview(Request request) throws HttpError {
        JsonObject assessment = find(request.pathParam("id"));
        JsonObject json = new JsonObject();
        json.add("assessmentData", assessmentJson(assessment, false));
        json.add("assessmentMeta", metaJson(assessment));
        return json;
    }

    /** GET courses/{c}/assessments/{id}/isValid: an offline copy may be used. */
    private JsonObject valid(Request request) throws HttpError {
        request.user();
        find(request.pathParam("id"));
        JsonObject json = new JsonObject();
        json.addProperty("response", true);
        json.addProperty("valid", true);
        return json;
    }

    // ── Attempts ─────────────────────────────────────────────────────────────

    private List<JsonObject> submittedAttempts(JsonObject user, JsonObject assessment) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : store.section("assessmentAttempts")) {
            JsonObject attempt = element.getAsJsonObject();
            if (string(attempt, "userId").equals(string(user, "userId"))
                    && string(attempt, "assessmentId").equals(string(assessment, "_id"))
                    && attempt.get("submitted").getAsBoolean()) {
                list.add(attempt);
            }
        }
        return list;
    }

    private JsonObject openAttempt(JsonObject user, JsonObject assessment) {
        for (JsonElement element : store.section("assessmentAttempts")) {
            JsonObject attempt = element.getAsJsonObject();
            if (string(attempt, "userId").equals(string(user, "userId"))
                    && string(attempt, "assessmentId").equals(string(assessment, "_id"))
                    && !attempt.get("submitted").getAsBoolean()) {
                return attempt;
            }
        }
        return null;
    }

    private JsonObject openOrNewAttempt(JsonObject user, JsonObject assessment, String courseId) {
        JsonObject attempt = openAttempt(user, assessment);
        if (attempt == null) {
            attempt = new JsonObject();
            attempt.addProperty("_id", store.newId());
            attempt.addProperty("userId", string(user, "userId"));
            attempt.addProperty("assessmentId", string(assessment, "_id"));
            attempt.addProperty("courseId", courseId == null ? "" : courseId);
            attempt.addProperty("submitted", false);
            attempt.addProperty("totalTime", 0);
            attempt.add("selectedOptions", new JsonObject());
            attempt.add("subjectiveFileUploads", new JsonObject());
            attempt.add("sectionsSubmitted", new JsonArray());
            store.section("assessmentAttempts").add(attempt);
        }
        return attempt;
    }

    private static JsonObject ok(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("response", true);
        json.addProperty("message", message);
        return json;
    }

    /**
     * POST assessments/{id}/questions/attempted/update (answers = JSON {questionId: [...]},
     * totalTime in ms, courseId?, sectionSubmitted?): keeps the answers of the running attempt.
     */
    private JsonObject saveAnswers(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        JsonObject answers = request.jsonParam("answers");
        synchronized (store) {
            JsonObject attempt = openOrNewAttempt(user, assessment, request.param("courseId"));
            attempt.add("selectedOptions", answers);
            attempt.addProperty("totalTime", Long.parseLong(request.required("totalTime")));
            String section = request.param("sectionSubmitted");
            if (section != null && !section.isEmpty()) {
                attempt.getAsJsonArray("sectionsSubmitted").add(section);
            }
        }
        return ok("Answers saved");
    }

    /** POST v1/assessments/{id}/submit (courseId?): ends the running attempt and scores it. */
    private JsonObject submit(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        synchronized (store) {
            JsonObject attempt = openAttempt(user, assessment);
            if (attempt == null) {
                throw new HttpError(400, "No answers were saved for this assessment");
            }
            score(assessment, attempt);
            attempt.addProperty("submitted", true);
            attempt.addProperty("submittedAt", Instant.now().toString());
            JsonObject json = ok(string(assessment.getAsJsonObject("resource"), "galridex:postSubmitMessage").isEmpty()
                    ? "Your answers have been submitted" : string(assessment.getAsJsonObject("resource"), "galridex:postSubmitMessage"));
            json.addProperty("score", plain(attempt.get("score").getAsDouble()));
            json.addProperty("maxMarks", plain(attempt.get("maxMarks").getAsDouble()));
            return json;
        }
    }

    /**
     * Scores the attempt's answers against the answer key. Objective, match and numerical answers
     * are right or wrong (numerical within the key's range counts as right); a multichoice answer
     * is right when it picks exactly the key's options, and earns the partial mark per option when
     * it picks only some of them. A wrong answer costs the question's penalty; a skipped one
     * nothing. Subjective answers wait for the instructor and score nothing here.
     */
    private static void score(JsonObject assessment, JsonObject attempt) {
        JsonObject selected = attempt.getAsJsonObject("selectedOptions");
        double score = 0;
        double maxMarks = 0;
        int skipped = 0;
        JsonArray correctIds = new JsonArray();
        JsonArray incorrectIds = new JsonArray();
        for (JsonObject question : questions(assessment)) {
            String id = string(question, "id");
            String type = string(question, "type");
            double mark = number(question, "mark");
            maxMarks += mark;
            List<String> given = strings(selected.get(id));
            given.removeIf(String::isEmpty);
            if (given.isEmpty()) {
                skipped++;
                continue;
            }
            if (type.equals("subjective")) {
                continue;
            }
            JsonObject key = answerKey(assessment, id);
            List<String> correct = strings(key.getAsJsonObject("correctOptions").get("option"));
            boolean right;
            switch (type) {
                case "multichoice":
                    Set<String> givenSet = new HashSet<>(given);
                    Set<String> correctSet = new HashSet<>(correct);
                    right = givenSet.equals(correctSet);
                    if (!right && correctSet.containsAll(givenSet) && number(question, "partialMark") > 0) {
                        score += number(question, "partialMark") * givenSet.size();
                        incorrectIds.add(id);
                        continue;
                    }
                    break;
                case "numerical":
                    right = numericMatch(given.get(0), correct.get(0), key);
                    break;
                case "match":
                    right = given.size() == correct.size();
                    for (int i = 0; right && i < given.size(); i++) {
                        right = given.get(i).equalsIgnoreCase(correct.get(i));
                    }
                    break;
                default:
                    right = given.get(0).equals(correct.get(0));
                    break;
            }
            if (right) {
                score += mark;
                correctIds.add(id);
            } else {
                score -= number(question, "penalty");
                incorrectIds.add(id);
            }
        }
        attempt.addProperty("score", score);
        attempt.addProperty("maxMarks", maxMarks);
        attempt.addProperty("skipped", skipped);
        attempt.add("correctQuestionIds", correctIds);
        attempt.add("incorrectQuestionIds", incorrectIds);
    }

    private static boolean numericMatch(String given, String correct, JsonObject key) {
        try {
            double value = Double.parseDouble(given);
            if (value == Double.parseDouble(correct)) {
                return true;
            }
            if (key.has("range")) {
                JsonObject range = key.getAsJsonObject("range");
                return value >= range.get("min").getAsDouble() && value <= range.get("max").getAsDouble();
            }
            return false;
        } catch (NumberFormatException e) {
            return given.equalsIgnoreCase(correct);
        }
    }

    /** GET courses/{c}/assessments/{id}/isAttempted: how many attempts the user has submitted. */
    private JsonObject attempts(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        JsonObject json = new JsonObject();
        synchronized (store) {
            json.addProperty("attempts", submittedAttempts(user, assessment).size());
        }
        return json;
    }

    private JsonObject lastSubmitted(JsonObject user, JsonObject assessment) throws HttpError {
        List<JsonObject> submitted = submittedAttempts(user, assessment);
        if (submitted.isEmpty()) {
            throw new HttpError(404, "You have not submitted this assessment");
        }
        return submitted.get(submitted.size() - 1);
    }

    /** GET v1/assessments/{id}/analytics (courseId?): the result of the user's last attempt. */
    private JsonObject analytics(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        JsonObject json = new JsonObject();
        synchronized (store) {
            JsonObject attempt = lastSubmitted(user, assessment);
            json.addProperty("title", string(assessment, "title"));
            json.addProperty("attempts", submittedAttempts(user, assessment).size());
            json.addProperty("totalQuestions", questions(assessment).size());
            json.addProperty("resultDeclared", resultDeclared(assessment));
            if (!resultDeclared(assessment)) {
                json.addProperty("message", string(assessment.getAsJsonObject("resource"), "galridex:postSubmitMessage"));
                return json;
            }
            json.addProperty("score", plain(attempt.get("score").getAsDouble()));
            json.addProperty("maxMarks", plain(attempt.get("maxMarks").getAsDouble()));
            json.addProperty("correct", attempt.getAsJsonArray("correctQuestionIds").size());
            json.addProperty("incorrect", attempt.getAsJsonArray("incorrectQuestionIds").size());
            json.addProperty("skipped", attempt.get("skipped").getAsInt());
        }
        return json;
    }

    /**
     * GET v1/assessments/{id}/users (courseId?): the finished assessment with its answer key, the
     * user's bookmarks in it and the report of the last attempt (each question's answer, and the
     * right and wrong ones).
     */
    private JsonObject review(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        JsonObject json = new JsonObject();
        synchronized (store) {
            JsonObject attempt = lastSubmitted(user, assessment);
            json.add("assessment", assessmentJson(assessment, true));
            JsonArray marks = new JsonArray();
            for (JsonElement element : store.section("questionBookmarks")) {
                JsonObject mark = element.getAsJsonObject();
                if (string(mark, "userId").equals(string(user, "userId"))
                        && string(mark, "assessmentId").equals(string(assessment, "_id"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("_id", string(mark, "_id"));
                    item.addProperty("itemId", string(mark, "questionId"));
                    if (!string(mark, "subQuestionId").isEmpty()) {
                        item.addProperty("subQuestionId", string(mark, "subQuestionId"));
                    }
                    marks.add(item);
                }
            }
            JsonObject bookmarks = new JsonObject();
            bookmarks.add("data", marks);
            json.add("bookmarks", bookmarks);
            JsonObject selected = new JsonObject();
            JsonObject given = attempt.getAsJsonObject("selectedOptions");
            for (JsonObject question : questions(assessment)) {
                String id = string(question, "id");
                JsonArray answer = given.has(id) ? given.getAsJsonArray(id).deepCopy() : new JsonArray();
                if (answer.isEmpty() && string(question, "type").equals("subjective")) {
                    answer.add("");
                }
                selected.add(id, answer);
            }
            JsonObject questionReport = new JsonObject();
            questionReport.add("correctQuestionIds", attempt.getAsJsonArray("correctQuestionIds").deepCopy());
            questionReport.add("incorrectQuestionIds", attempt.getAsJsonArray("incorrectQuestionIds").deepCopy());
            questionReport.add("userSelectedOptions", selected);
            JsonArray levels = new JsonArray();
            levels.add(questionReport);
            JsonObject report = new JsonObject();
            report.add("userQuestionLevelReport", levels);
            report.addProperty("score", plain(attempt.get("score").getAsDouble()));
            json.add(isLive(assessment) ? "liveReport" : "practiceReport", report);
        }
        return json;
    }

    // ── Subjective answer files ──────────────────────────────────────────────

    /**
     * POST courses/{c}/assessments/{id}/questions/{q}/mobile/upload?authToken=...: a multipart
     * body whose "fileToUpload" part is the answer file. The file's name and size are kept with the
     * running attempt.
     */
    private JsonObject upload(Request request) throws HttpError {
        JsonObject user = request.linkUser();
        JsonObject assessment = find(request.pathParam("id"));
        String body = new String(request.bodyBytes(), StandardCharsets.ISO_8859_1);
        int nameAt = body.indexOf("name=\"fileToUpload\"; filename=\"");
        if (nameAt < 0 || body.indexOf("\r\n") < 0) {
            throw new HttpError(400, "No file was sent");
        }
        String boundary = body.substring(0, body.indexOf("\r\n"));
        int nameStart = nameAt + "name=\"fileToUpload\"; filename=\"".length();
        String fileName = new String(body.substring(nameStart, body.indexOf('"', nameStart))
                .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        int dataStart = body.indexOf("\r\n\r\n", nameStart) + 4;
        int dataEnd = body.lastIndexOf("\r\n" + boundary);
        JsonObject file = new JsonObject();
        file.addProperty("_id", store.newId());
        file.addProperty("fileName", fileName);
        file.addProperty("fileSize", dataEnd - dataStart);
        file.addProperty("uploadedAt", Instant.now().toString());
        synchronized (store) {
            JsonObject attempt = openOrNewAttempt(user, assessment, request.pathParam("courseId"));
            attempt.getAsJsonObject("subjectiveFileUploads").add(request.pathParam("questionId"), file);
        }
        JsonObject json = ok("File uploaded");
        json.add("file", file);
        return json;
    }

    /** POST courses/{c}/assessments/{id}/questions/{q}/file/delete: drops the question's answer file. */
    private JsonObject deleteFile(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        synchronized (store) {
            JsonObject attempt = openAttempt(user, assessment);
            if (attempt == null || attempt.getAsJsonObject("subjectiveFileUploads").remove(request.pathParam("questionId")) == null) {
                throw new HttpError(404, "No file for this question");
            }
        }
        return ok("File removed");
    }

    // ── Error reports ────────────────────────────────────────────────────────

    /** POST assessments/{id}/errorReport (title, qid or qno, description): a mistake in a question. */
    private JsonObject errorReport(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.pathParam("id"));
        JsonObject report = new JsonObject();
        report.addProperty("_id", store.newId());
        report.addProperty("userId", string(user, "userId"));
        report.addProperty("assessmentId", string(assessment, "_id"));
        report.addProperty("title", request.param("title"));
        if (request.param("qid") != null) {
            report.addProperty("questionId", request.param("qid"));
        } else {
            report.addProperty("questionNo", request.required("qno"));
        }
        report.addProperty("description", request.required("description"));
        report.addProperty("createdDate", Instant.now().toString());
        synchronized (store) {
            store.section("assessmentErrorReports").add(report);
        }
        return ok("Thank you for reporting the error");
    }

    // ── Question bookmarks ───────────────────────────────────────────────────

    /** POST bookmark/assessment/question/add (courseId, assessmentId, questionId, subQuestionId?). */
    private JsonObject addBookmark(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject assessment = find(request.required("assessmentId"));
        String questionId = request.required("questionId");
        String subQuestionId = request.param("subQuestionId");
        String shownId = subQuestionId != null ? subQuestionId : questionId;
        JsonObject question = null;
        for (JsonObject candidate : questions(assessment)) {
            if (string(candidate, "id").equals(shownId)) {
                question = candidate;
            }
        }
        if (question == null) {
            throw new HttpError(404, "No such question");
        }
        synchronized (store) {
            for (JsonElement element : store.section("questionBookmarks")) {
                JsonObject mark = element.getAsJsonObject();
                if (string(mark, "userId").equals(string(user, "userId")) && string(mark, "questionId").equals(questionId)
                        && string(mark, "subQuestionId").equals(subQuestionId == null ? "" : subQuestionId)) {
                    JsonObject json = new JsonObject();
                    json.addProperty("response", false);
                    json.addProperty("message", "This question is already bookmarked");
                    return json;
                }
            }
            JsonObject mark = new JsonObject();
            mark.addProperty("_id", store.newId());
            mark.addProperty("userId", string(user, "userId"));
            mark.addProperty("courseId", request.param("courseId") == null ? "" : request.param("courseId"));
            mark.addProperty("assessmentId", string(assessment, "_id"));
            mark.addProperty("questionId", questionId);
            if (subQuestionId != null) {
                mark.addProperty("subQuestionId", subQuestionId);
            }
            mark.addProperty("assessmentTitle", string(assessment, "title"));
            mark.addProperty("questionText", string(question, "text"));
            // milliseconds, as the app reads the date (yyyy-MM-dd'T'HH:mm:ss.SSS'Z')
            mark.addProperty("createdDate", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
            store.section("questionBookmarks").add(mark);
            JsonObject json = ok("Question bookmarked");
            json.addProperty("id", string(mark, "_id"));
            return json;
        }
    }

    /** POST bookmark/delete (id): removes one of the user's bookmarks. */
    private JsonObject deleteBookmark(Request request) throws HttpError {
        JsonObject user = request.user();
        String id = request.required("id");
        synchronized (store) {
            JsonArray marks = store.section("questionBookmarks");
            for (int i = 0; i < marks.size(); i++) {
                JsonObject mark = marks.get(i).getAsJsonObject();
                if (string(mark, "_id").equals(id) && string(mark, "userId").equals(string(user, "userId"))) {
                    marks.remove(i);
                    return ok("Bookmark removed");
                }
            }
        }
        throw new HttpError(404, "No such bookmark");
    }

    /**
     * GET bookmark/{id}/get: the bookmarked question with its answer, for practice, and the id of
     * the user's next bookmark ("" after the last).
     */
    private JsonObject bookmark(Request request) throws HttpError {
        JsonObject user = request.user();
        String id = request.pathParam("bookmarkId");
        JsonObject json = new JsonObject();
        synchronized (store) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement element : store.section("questionBookmarks")) {
                if (string(element.getAsJsonObject(), "userId").equals(string(user, "userId"))) {
                    mine.add(element.getAsJsonObject());
                }
            }
            JsonObject mark = null;
            int index = 0;
            for (; index < mine.size(); index++) {
                if (string(mine.get(index), "_id").equals(id)) {
                    mark = mine.get(index);
                    break;
                }
            }
            if (mark == null) {
                throw new HttpError(404, "No such bookmark");
            }
            JsonObject assessment;
            try {
                assessment = find(string(mark, "assessmentId"));
            } catch (HttpError e) {
                json.addProperty("error", "This question is no longer available");
                return json;
            }
            JsonObject item = null;
            for (JsonElement element : assessment.getAsJsonObject("resource").getAsJsonObject("galridex:questions").getAsJsonArray("question")) {
                if (string(element.getAsJsonObject(), "id").equals(string(mark, "questionId"))) {
                    item = element.getAsJsonObject().deepCopy();
                }
            }
            if (item == null) {
                json.addProperty("error", "This question is no longer available");
                return json;
            }
            item.addProperty("_id", string(item, "id"));
            if (string(item, "questiongroup").equals("true")) {
                JsonArray answers = new JsonArray();
                for (JsonElement sub : item.getAsJsonArray("question")) {
                    answers.add(answerKey(assessment, string(sub.getAsJsonObject(), "id")).deepCopy());
                }
                item.add("answer", answers);
                json.addProperty("subQuestionId", string(mark, "subQuestionId"));
            } else {
                item.add("answer", answerKey(assessment, string(item, "id")).deepCopy());
            }
            json.add("questionData", item);
            json.addProperty("assessmentId", string(assessment, "_id"));
            json.addProperty("courseId", string(mark, "courseId"));
            json.addProperty("nextBookmark", index + 1 < mine.size() ? string(mine.get(index + 1), "_id") : "");
        }
        return json;
    }
}
