package backend;

import static backend.DataStore.contains;
import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for the app's server: courses. A course's contents with the learner's
 * progress, its items (PDF, video, audio, article, form, SCORM, file, assignment), completion
 * and time (also of the live classes LiveRoutes serves, kept in the user's "courseReports" too), the certificate, reviews, discussions, the library's course grid, adding a
 * course or package to the library, and a whole course as a package for offline use.
 *
 * Data (data.json): "courses" ({_id, title, type "course"|"package", courseType "normal"|
 * "gamified"|"sdcard", price, items: [{_id, type, title, items?, ...}], the course settings, and
 * for a package courseIds}), "courseProgress" ({userId, courseId, startDate, timeUsed, items:
 * {itemId: {completed, totalTime, seekTime}}}), "courseReviews", "courseDiscussions",
 * "assignmentSubmissions". A user owns a course when a paid transaction ("purchases") or an
 * "enrolments" record holds it or a package holding it; a paid course is added to the library
 * only with such a purchase. An enrolment's "validTill" in the past makes the course expired.
 * A call whose session token is not live gets the body "Auth token do not match" (status 401),
 * which is what the app's course screens check for.
 */
public class CourseRoutes implements Routes {

    private static final String AUTH_MISMATCH = "Auth token do not match";

    private DataStore store;
    private long startedAt;

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        startedAt = System.currentTimeMillis();
        router.get(BASE + "courses/{courseId}/get", this::courseContents);
        router.get(BASE + "courses/{courseId}/toc", this::samplePreview);
        router.post(BASE + "courses/{courseId}/completion", this::complete);
        router.post(BASE + "courses/{courseId}/videos/{itemId}/completed", this::complete);
        router.post(BASE + "courses/{courseId}/time/update", this::timeUpdate);
        router.get(BASE + "courses/{courseId}/videos/{itemId}/get", request -> video(request, false));
        router.get(BASE + "preview/courses/{courseId}/videos/{itemId}/get", request -> video(request, true));
        router.get(BASE + "courses/{courseId}/videos/{itemId}/stream.mp4", this::media);
        router.get(BASE + "v1/courses/{courseId}/videos/{itemId}/index.m3u8", this::playlist);
        router.get(BASE + "v1/preview/courses/{courseId}/videos/{itemId}/index.m3u8", this::playlist);
        router.get(BASE + "v1/courses/{courseId}/pdfs/{itemId}/get", request -> pdf(request, false));
        router.get(BASE + "v1/preview/courses/{courseId}/pdfs/{itemId}/get", request -> pdf(request, true));
        router.get(BASE + "courses/{courseId}/pdfs/{itemId}/view", this::pdfFile);
        router.get(BASE + "courses/{courseId}/articles/{itemId}/get", this::articlePage);
        router.get(BASE + "v1/courses/{courseId}/articles/{itemId}/get", request -> itemDetails(request, false));
        router.get(BASE + "preview/courses/{courseId}/articles/{itemId}/get", request -> itemDetails(request, true));
        router.get(BASE + "courses/{courseId}/scorms/{itemId}/render/index.html", request -> scormPage(request, false));
        router.get(BASE + "preview/courses/{courseId}/scorms/{itemId}/render/index.html", request -> scormPage(request, true));
        router.get(BASE + "courses/{courseId}/files/{itemId}/download", this::fileDownload);
        router.get(BASE + "courses/{courseId}/assignments/{itemId}/get", this::assignment);
        router.post(BASE + "courses/{courseId}/assignments/{itemId}/submit", this::submitAssignment);
        router.get(BASE + "v1/courses/{courseId}/certificate/details", this::certificateDetails);
        router.get(BASE + "courses/{courseId}/certificate", this::certificatePage);
        router.post(BASE + "courses/{courseId}/review/add", this::addReview);
        router.get(BASE + "courses/{courseId}/reviews", this::reviews);
        router.get(BASE + "activities/organization/{orgId}", this::discussions);
        router.post(BASE + "courses/{courseId}/discussions", this::addDiscussion);
        router.post(BASE + "bs/users/addCourse", request -> addToLibrary(request, "courseId"));
        router.post(BASE + "bs/users/addPackage", request -> addToLibrary(request, "packageId"));
        router.get(BASE + "v1/users/circleData/get", this::library);
        router.get(BASE + "organizations/{orgId}/activeUsers/count", this::activeUsers);
        router.get(BASE + "offline/courses/{courseId}/package", this::coursePackage);
    }

    // ── Lookups ──────────────────────────────────────────────────────────────

    private JsonObject course(String courseId) throws HttpError {
        JsonObject course = store.find("courses", "_id", courseId);
        if (course == null) {
            throw new HttpError(404, "No such course");
        }
        return course;
    }

    private static JsonArray items(JsonObject course) {
        return course.has("items") ? course.getAsJsonArray("items") : new JsonArray();
    }

    /** Every item of the course in contents order, a section before the items under it. */
    private static List<JsonObject> allItems(JsonObject course) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : items(course)) {
            all.add(element.getAsJsonObject());
            if (element.getAsJsonObject().has("items")) {
                for (JsonElement child : element.getAsJsonObject().getAsJsonArray("items")) {
                    all.add(child.getAsJsonObject());
                }
            }
        }
        return all;
    }

    private static JsonObject item(JsonObject course, String itemId) throws HttpError {
        for (JsonObject item : allItems(course)) {
            if (string(item, "_id").equals(itemId)) {
                return item;
            }
        }
        throw new HttpError(404, "No such item in this course");
    }

    /** The caller of a link or web page: the session token as the header, query or cookie carries it. */
    private JsonObject caller(Request request) {
        JsonObject user = request.userOrNull();
        if (user == null && request.param("authToken") != null) {
            user = store.userForToken(request.param("authToken"));
        }
        if (user == null && request.cookie("authToken") != null) {
            user = store.userForToken(request.cookie("authToken"));
        }
        return user;
    }

    /** The caller; without one the call ends with AUTH_MISMATCH as the plain body of a 401. */
    private static JsonObject signedIn(JsonObject user) throws HttpError {
        if (user == null) {
            throw new HttpError(401, AUTH_MISMATCH) {
                @Override
                Response response() {
                    return new Response(401, "text/plain; charset=utf-8", AUTH_MISMATCH, new HashMap<>());
                }
            };
        }
        return user;
    }

    /** The enrolment or purchase record that gives the user the course (directly or by a package); null when none. */
    private JsonObject ownership(String userId, String courseId) {
        JsonObject bought = store.purchasedItem(userId, courseId);
        if (bought != null) {
            return bought;
        }
        for (JsonElement element : store.section("enrolments")) {
            JsonObject enrolment = element.getAsJsonObject();
            if (string(enrolment, "userId").equals(userId) && string(enrolment, "courseId").equals(courseId)) {
                return enrolment;
            }
        }
        for (JsonElement element : store.section("courses")) {
            JsonObject bundle = element.getAsJsonObject();
            if (bundle.has("courseIds") && contains(bundle.getAsJsonArray("courseIds"), courseId)) {
                JsonObject viaPackage = ownership(userId, string(bundle, "_id"));
                if (viaPackage != null) {
                    return viaPackage;
                }
            }
        }
        return null;
    }

    private static boolean expired(JsonObject ownership) {
        return ownership.has("validTill") && ownership.get("validTill").getAsLong() < System.currentTimeMillis();
    }

    /** Fails unless the user owns the course and it has not expired (424). */
    private void checkAccess(JsonObject user, String courseId) throws HttpError {
        JsonObject ownership = ownership(string(user, "userId"), courseId);
        if (ownership == null) {
            throw new HttpError(403, "Add this course to your library to open it.");
        }
        if (expired(ownership)) {
            throw new HttpError(424, "This course has expired.");
        }
    }

    /** The path's course, which the user must have access to (checkAccess). */
    private JsonObject ownedCourse(Request request, JsonObject user) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        checkAccess(user, string(course, "_id"));
        return course;
    }

    /** For preview paths: the item must be one of the course's sample sections. */
    private static void checkSample(JsonObject course, String itemId) throws HttpError {
        if (!course.has("sampleSections") || !contains(course.getAsJsonArray("sampleSections"), itemId)) {
            throw new HttpError(403, "This item is not part of the preview.");
        }
    }

    private synchronized JsonObject progress(String userId, String courseId) {
        for (JsonElement element : store.section("courseProgress")) {
            JsonObject record = element.getAsJsonObject();
            if (string(record, "userId").equals(userId) && string(record, "courseId").equals(courseId)) {
                return record;
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("userId", userId);
        record.addProperty("courseId", courseId);
        record.addProperty("startDate", System.currentTimeMillis());
        record.addProperty("timeUsed", 0);
        record.add("items", new JsonObject());
        store.section("courseProgress").add(record);
        return record;
    }

    private static JsonObject itemProgress(JsonObject progress, String itemId) {
        JsonObject items = progress.getAsJsonObject("items");
        if (!items.has(itemId)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("completed", false);
            entry.addProperty("totalTime", 0);
            entry.addProperty("seekTime", 0);
            items.add(itemId, entry);
        }
        return items.getAsJsonObject(itemId);
    }

    /** Completed items over all items that are not section labels, in percent. */
    private static int percent(JsonObject course, JsonObject progress) {
        int total = 0;
        int done = 0;
        for (JsonObject item : allItems(course)) {
            if (string(item, "type").equals("label")) {
                continue;
            }
            total++;
            JsonObject entry = progress.getAsJsonObject("items").getAsJsonObject(string(item, "_id"));
            if (entry != null && entry.get("completed").getAsBoolean()) {
                done++;
            }
        }
        return total == 0 ? 0 : done * 100 / total;
    }

    private long liveStart(JsonObject item) {
        return startedAt + item.get("startInMinutes").getAsLong() * 60_000L;
    }

    private boolean isLive(JsonObject item) {
        long now = System.currentTimeMillis();
        long start = liveStart(item);
        long duration = item.has("durationMinutes") ? item.get("durationMinutes").getAsLong() * 60_000L : 3_600_000L;
        return now >= start && now <= start + duration;
    }

    // ── Contents ─────────────────────────────────────────────────────────────

    private static final String[] TOC_FIELDS = {"type", "title", "prerequisite", "dripDate", "dripEndDate", "dripDays",
            "dripTotalDays", "duration", "pages", "questions", "videoType", "liveclassType", "instructions"};

    /** The items as the contents list reads them ({id, type, title, ..., items}). */
    private static JsonArray tocItems(JsonArray items) {
        JsonArray toc = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("id", string(item, "_id"));
            for (String field : TOC_FIELDS) {
                if (item.has(field)) {
                    entry.add(field, item.get(field).deepCopy());
                }
            }
            if (item.has("items")) {
                entry.add("items", tocItems(item.getAsJsonArray("items")));
            }
            toc.add(entry);
        }
        return toc;
    }

    private static boolean flag(JsonObject object, String name, boolean otherwise) {
        return object.has(name) ? object.get(name).getAsBoolean() : otherwise;
    }

    private JsonObject contents(JsonObject course, JsonObject progress) {
        JsonObject resource = new JsonObject();
        resource.addProperty("galridex:title", string(course, "title"));
        resource.add("galridex:items", tocItems(items(course)));
        resource.addProperty("galridex:offlineUsageMobile", flag(course, "allowOffline", false));
        resource.addProperty("galridex:allowReviews", flag(course, "allowReviews", true));
        resource.addProperty("galridex:certificate", flag(course, "certificate", false));
        resource.addProperty("galridex:certificateGenType", course.has("certificateGenType") ? string(course, "certificateGenType") : "Automatic");
        resource.addProperty("galridex:sequentialAccess", flag(course, "sequentialAccess", false));
        resource.addProperty("galridex:allowDiscussions", flag(course, "allowDiscussions", true));
        resource.addProperty("galridex:contentScheduling", flag(course, "contentScheduling", false));
        if (course.has("contentSchedulingType")) {
            resource.addProperty("galridex:contentSchedulingType", string(course, "contentSchedulingType"));
        }
        resource.addProperty("galridex:courseAvailability", "all");
        resource.addProperty("galridex:bookmarkSupport", true);
        resource.addProperty("galridex:forceVideoCompletion", false);

        JsonObject reports = new JsonObject();
        reports.add("courseItems", progress.getAsJsonObject("items").deepCopy());
        reports.addProperty("startDate", progress.get("startDate").getAsLong());
        if (percent(course, progress) == 100) {
            reports.addProperty("certificateDetails", true);
        }

        JsonObject body = new JsonObject();
        body.add("galridex:resource", resource);
        body.add("reports", reports);
        JsonObject liveClasses = new JsonObject();
        JsonObject startTimes = new JsonObject();
        for (JsonObject item : allItems(course)) {
            if (string(item, "type").equals("liveclass") && item.has("startInMinutes")) {
                JsonObject status = new JsonObject();
                status.addProperty("status", isLive(item) ? "live" : "upcoming");
                liveClasses.add(string(item, "_id"), status);
                JsonObject start = new JsonObject();
                start.addProperty("startTime", liveStart(item));
                startTimes.add(string(item, "_id"), start);
            }
        }
        body.add("liveclasses", liveClasses);
        body.add("liveclasssStartTimeJson", startTimes);
        body.addProperty("nowDate", System.currentTimeMillis());
        body.add("discussionCircles", new JsonArray());
        return body;
    }

    /** GET courses/{c}/get (auth): the contents with the caller's progress; 403 not owned, 424 expired. */
    private Object courseContents(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        JsonObject course = ownedCourse(request, user);
        JsonObject progress = progress(string(user, "userId"), string(course, "_id"));
        synchronized (this) {
            report(user, string(course, "_id"), progress);
        }
        return contents(course, progress);
    }

    /** GET courses/{c}/toc: the contents of a course's preview (no sign-in), {toc: [items]}. */
    private JsonObject samplePreview(Request request) throws HttpError {
        JsonObject reply = new JsonObject();
        reply.add("toc", tocItems(items(course(request.pathParam("courseId")))));
        return reply;
    }

    /**
     * POST courses/{c}/completion (itemId, time) and courses/{c}/videos/{i}/completed: marks the
     * item done. Items of courses not held here (live classes) are still recorded.
     */
    private Object complete(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        String courseId = request.pathParam("courseId");
        String itemId = request.pathParam("itemId") != null ? request.pathParam("itemId") : request.required("itemId");
        JsonObject course = knownCourse(courseId);
        if (course != null) {
            checkAccess(user, courseId);
            item(course, itemId);
        }
        JsonObject progress = progress(string(user, "userId"), courseId);
        synchronized (this) {
            JsonObject entry = itemProgress(progress, itemId);
            entry.addProperty("completed", true);
            entry.addProperty("totalTime", entry.get("totalTime").getAsLong() + seconds(request.param("time")));
            JsonObject report = report(user, courseId, progress);
            if (!report.has("completedItems")) {
                report.add("completedItems", new JsonArray());
            }
            if (!contains(report.getAsJsonArray("completedItems"), itemId)) {
                report.getAsJsonArray("completedItems").add(itemId);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("response", true);
        reply.addProperty("status", true);
        reply.addProperty("completed", true);
        if (course != null) {
            reply.addProperty("progress", percent(course, progress));
        }
        return reply;
    }

    /** The course when it is held here; null for another area's (a live class's) course id. */
    private JsonObject knownCourse(String courseId) {
        try {
            return course(courseId);
        } catch (HttpError e) {
            return null;
        }
    }

    /**
     * The user's course report ("courseReports", as the download and live paths keep it and
     * courses/{c}/report/get answers it), with the course's progress as "courseItems" and
     * "startDate", the form the app reads a saved report in.
     */
    private static JsonObject report(JsonObject user, String courseId, JsonObject progress) {
        JsonObject report = report(user, courseId);
        report.add("courseItems", progress.getAsJsonObject("items").deepCopy());
        report.addProperty("startDate", progress.get("startDate").getAsLong());
        return report;
    }

    private static JsonObject report(JsonObject user, String courseId) {
        if (!user.has("courseReports")) {
            user.add("courseReports", new JsonObject());
        }
        JsonObject reports = user.getAsJsonObject("courseReports");
        if (!reports.has(courseId)) {
            JsonObject report = new JsonObject();
            report.addProperty("courseId", courseId);
            reports.add(courseId, report);
        }
        return reports.getAsJsonObject(courseId);
    }

    private static long seconds(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /**
     * POST courses/{c}/time/update (itemId, time in seconds, seekTime?): adds the time to the item
     * and the course ({status, totalTime}); a course with a watch-time limit also answers its
     * "timeRemaining". Items of courses not held here (live classes) are still recorded.
     */
    private Object timeUpdate(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        String courseId = request.pathParam("courseId");
        String itemId = request.required("itemId");
        JsonObject course = knownCourse(courseId);
        if (course != null) {
            checkAccess(user, courseId);
            item(course, itemId);
        }
        long time = seconds(request.param("time"));
        JsonObject progress = progress(string(user, "userId"), courseId);
        JsonObject reply = new JsonObject();
        synchronized (this) {
            JsonObject entry = itemProgress(progress, itemId);
            entry.addProperty("totalTime", entry.get("totalTime").getAsLong() + time);
            if (request.param("seekTime") != null) {
                entry.addProperty("seekTime", seconds(request.param("seekTime")));
            }
            progress.addProperty("timeUsed", progress.get("timeUsed").getAsLong() + time);
            if (course != null && course.has("watchTimeLimitSeconds")) {
                reply.addProperty("timeRemaining",
                        Math.max(0, course.get("watchTimeLimitSeconds").getAsLong() - progress.get("timeUsed").getAsLong()));
            }
            JsonObject report = report(user, courseId, progress);
            if (!report.has("timeSpent")) {
                report.add("timeSpent", new JsonObject());
            }
            JsonObject times = report.getAsJsonObject("timeSpent");
            times.addProperty(itemId, (times.has(itemId) ? times.get(itemId).getAsLong() : 0) + time);
            reply.addProperty("totalTime", times.get(itemId).getAsLong());
        }
        reply.addProperty("response", true);
        reply.addProperty("status", true);
        return reply;
    }

    // ── Items ────────────────────────────────────────────────────────────────

    private String link(Request request, String path, String token) {
        return "https://" + request.host() + BASE + path + "?authToken=" + token;
    }

    /** GET (preview/)courses/{c}/videos/{i}/get: the video's or audio's details as "galridex:resource". */
    private Object video(Request request, boolean preview) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        JsonObject user = null;
        if (preview) {
            checkSample(course, string(item, "_id"));
        } else {
            user = signedIn(request.userOrNull());
            checkAccess(user, string(course, "_id"));
        }
        String type = string(item, "type").equals("audio") ? "audio" : string(item, "videoType");
        JsonObject resource = new JsonObject();
        resource.addProperty("galridex:title", string(item, "title"));
        resource.addProperty("galridex:type", type);
        resource.addProperty("galridex:description", string(item, "description"));
        resource.addProperty("galridex:completed", true);
        resource.addProperty("galridex:underProcess", false);
        resource.addProperty("galridex:allowWatermark", flag(item, "allowWatermark", true));
        switch (type) {
            case "upload":
            case "audio":
                // played from the course's playlist (v1/courses/{c}/videos/{i}/index.m3u8)
                break;
            case "youtube":
                resource.addProperty("galridex:youtubeLink", string(item, "link"));
                break;
            case "vimeo":
                resource.addProperty("galridex:vimeoLink", string(item, "link"));
                break;
            case "sproutvideo":
                resource.addProperty("galridex:sproutvideoLink", string(item, "link"));
                break;
            default:
                resource.addProperty("galridex:link", string(item, "link"));
                break;
        }
        if (item.has("downloadVariants")) {
            resource.add("galridex:downloadVariants", item.get("downloadVariants").deepCopy());
        }
        JsonObject reply = new JsonObject();
        if (item.has("learnerTimeConsumption") && user != null) {
            resource.addProperty("learnerTimeConsumption", item.get("learnerTimeConsumption").getAsDouble());
            JsonObject entry = progress(string(user, "userId"), string(course, "_id")).getAsJsonObject("items")
                    .getAsJsonObject(string(item, "_id"));
            reply.addProperty("timeSpent", entry == null ? 0 : entry.get("totalTime").getAsDouble());
            reply.addProperty("criticalTimeSpent", 0);
        }
        reply.add("galridex:resource", resource);
        return reply;
    }

    /** A small placeholder media file for a video or audio item (the real media is not held here). */
    private Object media(Request request) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        if (!"preview".equals(request.param("authToken"))) {
            JsonObject user = signedIn(caller(request));
            checkAccess(user, string(course, "_id"));
        } else {
            checkSample(course, string(item, "_id"));
        }
        return Response.file("video/mp4", ("media of " + string(item, "title")).getBytes(StandardCharsets.UTF_8));
    }

    /** GET v1/(preview/)courses/{c}/videos/{i}/index.m3u8: a playlist of the item's one media file. */
    private Object playlist(Request request) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        JsonObject user = caller(request);
        String token = user == null ? "preview" : request.param("authToken");
        String body = "#EXTM3U\n#EXT-X-TARGETDURATION:600\n#EXTINF:600,\n"
                + link(request, "courses/" + string(course, "_id") + "/videos/" + string(item, "_id") + "/stream.mp4", token)
                + "\n#EXT-X-ENDLIST\n";
        return new Response(200, "application/vnd.apple.mpegurl", body, new HashMap<>());
    }

    /** GET v1/(preview/)courses/{c}/pdfs/{i}/get: {url, allowDownload, allowWatermark, p (encrypted password)?}. */
    private Object pdf(Request request, boolean preview) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        String token = "preview";
        if (preview) {
            checkSample(course, string(item, "_id"));
        } else {
            JsonObject user = signedIn(request.userOrNull());
            checkAccess(user, string(course, "_id"));
            token = request.token();
            if (item.has("pdfPassword")) {
                JsonObject reply = pdfReply(request, course, item, token);
                reply.addProperty("p", CourseCipher.encryptString(string(user, "userId"), string(course, "_id"), string(item, "pdfPassword")));
                return reply;
            }
        }
        return pdfReply(request, course, item, token);
    }

    private JsonObject pdfReply(Request request, JsonObject course, JsonObject item, String token) {
        JsonObject reply = new JsonObject();
        reply.addProperty("url", link(request, "courses/" + string(course, "_id") + "/pdfs/" + string(item, "_id") + "/view", token));
        reply.addProperty("allowDownload", flag(item, "allowDownload", false));
        reply.addProperty("allowWatermark", flag(item, "allowWatermark", false));
        return reply;
    }

    /** GET courses/{c}/pdfs/{i}/view?authToken: the PDF file. */
    private Object pdfFile(Request request) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        if ("preview".equals(request.param("authToken"))) {
            checkSample(course, string(item, "_id"));
        } else {
            JsonObject user = signedIn(caller(request));
            checkAccess(user, string(course, "_id"));
        }
        return Response.file("application/pdf", DownloadRoutes.pdf(string(item, "title"),
                item.has("pages") ? item.get("pages").getAsInt() : 1));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width, initial-scale=1'>"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** GET courses/{c}/articles/{i}/get?authToken: an article, form, code or link item as a web page (a link redirects). */
    private Object articlePage(Request request) throws HttpError {
        JsonObject user = signedIn(caller(request));
        JsonObject course = ownedCourse(request, user);
        JsonObject item = item(course, request.pathParam("itemId"));
        if (string(item, "type").equals("link")) {
            return Response.redirect(string(item, "link"));
        }
        return Response.html(200, page(string(item, "title"), string(item, "content")));
    }

    /** GET v1/(preview/)courses/{c}/articles/{i}/get: an item's details ({galridex:title, galridex:fileDescription}). */
    private Object itemDetails(Request request, boolean preview) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        if (preview) {
            checkSample(course, string(item, "_id"));
        } else {
            JsonObject user = signedIn(request.userOrNull());
            checkAccess(user, string(course, "_id"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("galridex:title", string(item, "title"));
        reply.addProperty("galridex:fileDescription", item.has("description") ? string(item, "description") : string(item, "content"));
        return reply;
    }

    /** GET (preview/)courses/{c}/scorms/{i}/render/index.html: the SCORM module's page (session from cookie or query). */
    private Object scormPage(Request request, boolean preview) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        if (preview) {
            checkSample(course, string(item, "_id"));
        } else {
            JsonObject user = signedIn(caller(request));
            checkAccess(user, string(course, "_id"));
        }
        return Response.html(200, page(string(item, "title"), string(item, "content")));
    }

    /** GET courses/{c}/files/{i}/download?authToken: the file item's file, as an attachment. */
    private Object fileDownload(Request request) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject item = item(course, request.pathParam("itemId"));
        if (request.param("authToken") == null) {
            checkSample(course, string(item, "_id"));
        } else {
            JsonObject user = signedIn(caller(request));
            checkAccess(user, string(course, "_id"));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Disposition", "attachment; filename=\"" + string(item, "fileName") + "\"");
        return new Response(200, "application/octet-stream", "", headers,
                string(item, "fileContent").getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject submission(String userId, String courseId, String itemId) {
        for (JsonElement element : store.section("assignmentSubmissions")) {
            JsonObject record = element.getAsJsonObject();
            if (string(record, "userId").equals(userId) && string(record, "courseId").equals(courseId)
                    && string(record, "itemId").equals(itemId)) {
                return record;
            }
        }
        return null;
    }

    /** GET courses/{c}/assignments/{i}/get (auth): {galridex:resource {title, description}, submission?}. */
    private Object assignment(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        JsonObject course = ownedCourse(request, user);
        JsonObject item = item(course, request.pathParam("itemId"));
        JsonObject resource = new JsonObject();
        resource.addProperty("galridex:title", string(item, "title"));
        resource.addProperty("galridex:description", string(item, "description"));
        JsonObject reply = new JsonObject();
        reply.add("galridex:resource", resource);
        synchronized (this) {
            JsonObject submission = submission(string(user, "userId"), string(course, "_id"), string(item, "_id"));
            if (submission != null) {
                reply.add("submission", submission.deepCopy());
            }
        }
        return reply;
    }

    /** POST courses/{c}/assignments/{i}/submit (auth; text): keeps the answer and completes the item. */
    private Object submitAssignment(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        JsonObject course = ownedCourse(request, user);
        JsonObject item = item(course, request.pathParam("itemId"));
        String text = request.required("text");
        String userId = string(user, "userId");
        synchronized (this) {
            JsonObject record = submission(userId, string(course, "_id"), string(item, "_id"));
            if (record == null) {
                record = new JsonObject();
                record.addProperty("userId", userId);
                record.addProperty("courseId", string(course, "_id"));
                record.addProperty("itemId", string(item, "_id"));
                store.section("assignmentSubmissions").add(record);
            }
            record.addProperty("text", text);
            record.addProperty("submittedAt", Instant.now().toString());
            itemProgress(progress(userId, string(course, "_id")), string(item, "_id")).addProperty("completed", true);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("response", true);
        reply.addProperty("message", "Your answer was submitted.");
        return reply;
    }

    // ── Certificate ──────────────────────────────────────────────────────────

    /** GET v1/courses/{c}/certificate/details (auth): {response "true", certificateDetails (every item done), message}. */
    private Object certificateDetails(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        JsonObject course = ownedCourse(request, user);
        boolean done = flag(course, "certificate", false)
                && percent(course, progress(string(user, "userId"), string(course, "_id"))) == 100;
        JsonObject reply = new JsonObject();
        reply.addProperty("response", "true");
        reply.addProperty("certificateDetails", done);
        reply.addProperty("message", done ? "" : "Complete every item of the course to get its certificate.");
        return reply;
    }

    /** GET courses/{c}/certificate?authToken: the certificate page, once every item is done. */
    private Object certificatePage(Request request) throws HttpError {
        JsonObject user = signedIn(caller(request));
        JsonObject course = ownedCourse(request, user);
        if (!flag(course, "certificate", false) || percent(course, progress(string(user, "userId"), string(course, "_id"))) < 100) {
            return Response.html(403, page("Certificate", "<p>Complete every item of the course to get its certificate.</p>"));
        }
        return Response.html(200, page("Certificate of completion",
                "<p>" + string(user, "fname") + " " + string(user, "lname") + " completed " + string(course, "title") + ".</p>"));
    }

    // ── Reviews and discussions ──────────────────────────────────────────────

    /** POST courses/{c}/review/add (auth; rating 1-5, text): the caller's review of a course they own (replaces an earlier one). */
    private Object addReview(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        JsonObject course = ownedCourse(request, user);
        int rating = Integer.parseInt(request.required("rating"));
        if (rating < 1 || rating > 5) {
            throw new HttpError(400, "Choose a rating from 1 to 5.");
        }
        String userId = string(user, "userId");
        synchronized (this) {
            JsonObject review = null;
            for (JsonElement element : store.section("courseReviews")) {
                JsonObject record = element.getAsJsonObject();
                if (string(record, "userId").equals(userId) && string(record, "courseId").equals(string(course, "_id"))) {
                    review = record;
                }
            }
            if (review == null) {
                review = new JsonObject();
                review.addProperty("_id", store.newId());
                review.addProperty("userId", userId);
                review.addProperty("courseId", string(course, "_id"));
                store.section("courseReviews").add(review);
            }
            review.addProperty("rating", rating);
            review.addProperty("text", request.param("text") == null ? "" : request.param("text"));
            review.addProperty("createdAt", Instant.now().toString());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("response", true);
        reply.addProperty("message", "Thank you for your review.");
        return reply;
    }

    /** GET courses/{c}/reviews (limit, skip): {reviews: [..., userName], total, averageRating, userReview? (the caller's)}. */
    private synchronized Object reviews(Request request) throws HttpError {
        JsonObject course = course(request.pathParam("courseId"));
        JsonObject user = request.userOrNull();
        List<JsonObject> all = new ArrayList<>();
        JsonObject own = null;
        double sum = 0;
        for (JsonElement element : store.section("courseReviews")) {
            JsonObject review = element.getAsJsonObject().deepCopy();
            if (!string(review, "courseId").equals(string(course, "_id"))) {
                continue;
            }
            review.addProperty("userName", store.userName(string(review, "userId")));
            all.add(0, review);
            sum += review.get("rating").getAsInt();
            if (user != null && string(review, "userId").equals(string(user, "userId"))) {
                own = review;
            }
        }
        JsonArray page = page(request, all);
        JsonObject reply = new JsonObject();
        reply.add("reviews", page);
        reply.addProperty("total", all.size());
        reply.addProperty("averageRating", all.isEmpty() ? 0 : sum / all.size());
        if (own != null) {
            reply.add("userReview", own);
        }
        return reply;
    }

    /** The records the request's skip and limit pick out. */
    private static JsonArray page(Request request, List<JsonObject> records) {
        int skip = request.param("skip") == null ? 0 : Integer.parseInt(request.param("skip"));
        int limit = request.param("limit") == null ? records.size() : Integer.parseInt(request.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(records.size(), skip + limit); i++) {
            page.add(records.get(i));
        }
        return page;
    }

    /**
     * GET activities/organization/{orgId} (auth; courseId, courseItemId ("" = the whole course),
     * limit, skip): {total, data: [post with userName]} newest first.
     */
    private synchronized Object discussions(Request request) throws HttpError {
        signedIn(request.userOrNull());
        String courseId = request.required("courseId");
        String itemId = request.param("courseItemId") == null ? "" : request.param("courseItemId");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : store.section("courseDiscussions")) {
            JsonObject post = element.getAsJsonObject();
            if (string(post, "courseId").equals(courseId) && (itemId.isEmpty() || string(post, "courseItemId").equals(itemId))) {
                JsonObject copy = post.deepCopy();
                copy.addProperty("userName", store.userName(string(post, "userId")));
                posts.add(0, copy);
            }
        }
        JsonArray page = page(request, posts);
        JsonObject reply = new JsonObject();
        reply.addProperty("total", posts.size());
        reply.add("data", page);
        return reply;
    }

    /** POST courses/{c}/discussions (auth; text, courseItemId?): starts a discussion of the course or item. */
    private Object addDiscussion(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        JsonObject course = ownedCourse(request, user);
        JsonObject post = new JsonObject();
        post.addProperty("_id", store.newId());
        post.addProperty("userId", string(user, "userId"));
        post.addProperty("courseId", string(course, "_id"));
        post.addProperty("courseItemId", request.param("courseItemId") == null ? "" : request.param("courseItemId"));
        post.addProperty("text", request.required("text"));
        post.addProperty("createdAt", Instant.now().toString());
        post.add("comments", new JsonArray());
        synchronized (this) {
            store.section("courseDiscussions").add(post);
        }
        return post;
    }

    // ── Library ──────────────────────────────────────────────────────────────

    /**
     * POST bs/users/addCourse (courseId) and addPackage (packageId) (auth): adds a free course or
     * package to the caller's library; a paid one only when the caller has bought it (else 402).
     */
    private Object addToLibrary(Request request, String idParam) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        JsonObject course = course(request.required(idParam));
        String userId = string(user, "userId");
        String courseId = string(course, "_id");
        JsonObject reply = new JsonObject();
        synchronized (this) {
            JsonObject ownership = ownership(userId, courseId);
            if (ownership == null) {
                if (course.has("price") && course.get("price").getAsDouble() > 0) {
                    throw new HttpError(402, "Buy this course to add it to your library.");
                }
                JsonObject enrolment = new JsonObject();
                enrolment.addProperty("userId", userId);
                enrolment.addProperty("courseId", courseId);
                enrolment.addProperty("via", "free");
                enrolment.addProperty("startDate", System.currentTimeMillis());
                store.section("enrolments").add(enrolment);
            }
        }
        reply.addProperty("ORDERID", "free_" + store.randomHex(6));
        reply.addProperty("message", "Added to your library");
        return reply;
    }

    /** A course or package as the app's course list reads it. */
    private JsonObject listEntry(JsonObject course, JsonObject ownership) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", string(course, "_id"));
        entry.addProperty("title", string(course, "title"));
        entry.addProperty("cover", string(course, "cover"));
        entry.addProperty("courseUrl", string(course, "courseUrl"));
        entry.addProperty("price", course.has("price") ? course.get("price").getAsString() : "0");
        entry.addProperty("type", string(course, "courseType"));
        entry.addProperty("productType", string(course, "productType"));
        entry.addProperty("validityType", string(course, "validityType"));
        entry.addProperty("expired", ownership != null && expired(ownership));
        entry.addProperty("availableForMarket", flag(course, "availableForMarket", true));
        entry.addProperty("availableForAndroid", true);
        entry.addProperty("allowOffline", flag(course, "allowOffline", false));
        entry.addProperty("certificateAvailable", flag(course, "certificate", false));
        if (course.has("sampleSections")) {
            entry.add("sampleSections", course.get("sampleSections").deepCopy());
        }
        return entry;
    }

    /**
     * GET v1/users/circleData/get (auth; type courses, queryData {packageId?}, limit, skip): the
     * caller's library ({data: {data: [course or package]}}), or the courses of one of their
     * packages, with "packageExpiredMetaData" when that package has expired.
     */
    private Object library(Request request) throws HttpError {
        JsonObject user = signedIn(request.userOrNull());
        String userId = string(user, "userId");
        JsonObject query = request.jsonParam("queryData");
        JsonArray data = new JsonArray();
        JsonObject reply = new JsonObject();
        synchronized (this) {
            if (query.has("packageId")) {
                JsonObject bundle = course(query.get("packageId").getAsString());
                JsonObject ownership = ownership(userId, string(bundle, "_id"));
                if (ownership == null) {
                    throw new HttpError(403, "This package is not in your library.");
                }
                for (JsonElement id : bundle.getAsJsonArray("courseIds")) {
                    JsonObject course = course(id.getAsString());
                    data.add(listEntry(course, ownership(userId, string(course, "_id"))));
                }
                if (expired(ownership)) {
                    JsonObject meta = new JsonObject();
                    meta.addProperty("title", string(bundle, "title"));
                    meta.addProperty("courseUrl", string(bundle, "courseUrl"));
                    meta.addProperty("availableForAndroid", true);
                    meta.addProperty("availableForMarket", flag(bundle, "availableForMarket", true));
                    reply.add("packageExpiredMetaData", meta);
                }
            } else {
                for (JsonElement element : store.section("courses")) {
                    JsonObject course = element.getAsJsonObject();
                    JsonObject ownership = ownership(userId, string(course, "_id"));
                    if (ownership != null) {
                        data.add(listEntry(course, ownership));
                    }
                }
            }
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        reply.add("data", page);
        return reply;
    }

    /** GET organizations/{orgId}/activeUsers/count (auth): {count} of the organisation's users. */
    private JsonObject activeUsers(Request request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("count", store.users().size());
        return reply;
    }

    // ── Offline package ──────────────────────────────────────────────────────

    /**
     * GET offline/courses/{c}/package?authToken: the whole course as a zip the app unpacks into
     * <download dir>/<userId>/<courseId> (see the app's CourseDecryptManager): "<courseId>.enc" the
     * contents, "<id>.enc" each assessment, article or PDF item's record, "<id>/book.pdf" each PDF,
     * "<id>/<id>.mp4" or ".mp3" each uploaded video or audio. Records are encrypted for the caller.
     */
    private Object coursePackage(Request request) throws HttpError, IOException {
        JsonObject user = signedIn(caller(request));
        JsonObject course = ownedCourse(request, user);
        String userId = string(user, "userId");
        String courseId = string(course, "_id");
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonObject contents = contents(course, progress(userId, courseId));
        entries.put(courseId + ".enc", CourseCipher.encryptRecord(userId, courseId, contents.toString()));
        for (JsonObject item : allItems(course)) {
            String id = string(item, "_id");
            switch (string(item, "type")) {
                case "assessment":
                    JsonObject assessment = assessment(id);
                    if (assessment != null) {
                        entries.put(id + ".enc", CourseCipher.encryptRecord(userId, courseId, assessment.toString()));
                    }
                    break;
                case "pdf":
                    JsonObject details = new JsonObject();
                    details.addProperty("allowDownload", flag(item, "allowDownload", false));
                    details.addProperty("allowWatermark", flag(item, "allowWatermark", false));
                    details.addProperty("p", string(item, "pdfPassword"));
                    entries.put(id + ".enc", CourseCipher.encryptRecord(userId, courseId, details.toString()));
                    entries.put(id + "/book.pdf", DownloadRoutes.pdf(string(item, "title"),
                            item.has("pages") ? item.get("pages").getAsInt() : 1));
                    break;
                case "video":
                case "audio":
                    JsonObject resource = new JsonObject();
                    resource.addProperty("galridex:title", string(item, "title"));
                    entries.put(id + ".enc", CourseCipher.encryptRecord(userId, courseId, resource.toString()));
                    if (string(item, "type").equals("audio") || string(item, "videoType").equals("upload")) {
                        entries.put(id + "/" + id + (string(item, "type").equals("audio") ? ".mp3" : ".mp4"),
                                ("media of " + string(item, "title")).getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                case "label":
                    break;
                default:
                    JsonObject record = new JsonObject();
                    record.addProperty("html", page(string(item, "title"), string(item, "content")));
                    entries.put(id + ".enc", CourseCipher.encryptRecord(userId, courseId, record.toString()));
                    break;
            }
        }
        return Response.file("application/zip", DownloadRoutes.zip(entries));
    }

    /** An assessment as the app reads it offline: its resource with "galridex:answers": {answer: [...]}. */
    private JsonObject assessment(String assessmentId) {
        for (JsonElement element : store.section("assessments")) {
            JsonObject record = element.getAsJsonObject();
            if (string(record, "_id").equals(assessmentId)) {
                JsonObject resource = record.getAsJsonObject("resource").deepCopy();
                JsonObject answers = new JsonObject();
                answers.add("answer", record.has("answers") ? record.get("answers").deepCopy() : new JsonArray());
                resource.add("galridex:answers", answers);
                JsonObject body = new JsonObject();
                body.addProperty("_id", assessmentId);
                body.add("galridex:resource", resource);
                return body;
            }
        }
        return null;
    }
}
