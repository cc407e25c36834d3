package backend;

import static backend.DataStore.contains;
import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Backend replacement for the app's server: live classes and live sessions. A course's live class
 * ("liveClasses": YouTube live, meeting-host webinar or Zoom) with the seconds left until it goes
 * live and a chat token (its watch time and completion are CourseRoutes' paths); the live
 * sessions ("liveSessions": list, search, one session, registration, the join details of its
 * meeting, the HLS playlist of its recording); their polls ("livePolls": the running poll,
 * answers with verdict and answer statistics) and leaderboards made from the poll answers. Times
 * in the data are relative to the server's start (startsInMinutes, durationMinutes,
 * startsAfterSeconds, durationSeconds), so the seeded classes stay upcoming, live or over
 * whenever the server runs.
 */
public class LiveRoutes implements Routes {

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private DataStore store;
    private long startedAt;

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        startedAt = System.currentTimeMillis();
        router.get(BASE + "v1/courses/{courseId}/liveclasses/{itemId}/get", this::liveClass);

        router.post(BASE + "livesession/get/all", request -> sessions(request, request.user()));
        router.post(BASE + "public/livesession/get/all", request -> sessions(request, null));
        router.get(BASE + "livesession/get/{id}", request -> session(request, request.user()));
        router.get(BASE + "public/livesession/get/{id}", request -> session(request, null));
        router.post(BASE + "bs/users/addLiveSession", this::registerForSession);
        router.get(BASE + "livesession/{id}/join", this::join);
        router.get(BASE + "livesession/{id}/index.m3u8", this::playlist);
        router.get(BASE + "livesession/{id}/recording.ts", this::segment);

        router.get(BASE + "livesession/{id}/poll/active", this::activePoll);
        router.post(BASE + "livesession/{id}/poll/{pollId}/answer", this::answer);
        router.get(BASE + "livesession/{id}/poll/{pollId}/stats", request -> stats(poll(request), null));
        router.get(BASE + "livesession/{id}/leaderboard", this::leaderboard);
    }

    // ── Course live classes ──────────────────────────────────────────────────

    /**
     * GET v1/courses/{c}/liveclasses/{i}/get: {galridex:resource: {type, title, link, player,
     * startTime, endTime, isLive, streamEnded, preClassMessage, postClassMessage, ...},
     * secondsTillLive, chatToken (when chatToken=true), mobileParticipantAuthToken (webinar),
     * jwtToken, sdkkey, sdksecret (the app's own Zoom)}.
     */
    private JsonObject liveClass(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject record = find("liveClasses", "itemId", request.pathParam("itemId"));
        long start = startedAt + record.get("startsInMinutes").getAsLong() * 60_000;
        long end = start + record.get("durationMinutes").getAsLong() * 60_000;
        long now = System.currentTimeMillis();

        JsonObject resource = record.getAsJsonObject("resource").deepCopy();
        resource.addProperty("galridex:startTime", start);
        resource.addProperty("galridex:endTime", end);
        resource.addProperty("galridex:isLive", now >= start && now <= end);
        resource.addProperty("galridex:streamEnded", now > end);

        JsonObject reply = new JsonObject();
        reply.add("galridex:resource", resource);
        reply.addProperty("secondsTillLive", Math.max(0, (start - now) / 1000));
        if ("true".equals(request.param("chatToken"))) {
            reply.addProperty("chatToken", "chat-" + string(user, "userId") + "-" + store.randomHex(8));
        }
        if ("graphyliveV2".equals(string(resource, "galridex:type"))) {
            reply.addProperty("mobileParticipantAuthToken", participantToken(request.pathParam("itemId"), user, "webinar_viewer"));
        }
        if ("spayeezoom".equals(string(resource, "galridex:type"))) {
            JsonObject zoom = record.getAsJsonObject("zoom");
            // Zoom's Meeting SDK expects jwtToken to be a JWT signed with the SDK secret, but this
            // stub sends random hex, so a real Zoom SDK given this value will not authenticate.
            reply.addProperty("jwtToken", store.randomHex(24));
            reply.addProperty("sdkkey", string(zoom, "sdkKey"));
            reply.addProperty("sdksecret", string(zoom, "sdkSecret"));
        }
        return reply;
    }

    // ── Live sessions ────────────────────────────────────────────────────────

    /**
     * POST [public/]livesession/get/all: {data: [session], total}. Body: query (in the title),
     * filter.filters [{operator: "EQUALS", value}] on the archived flag, sortOrder {field,
     * order: ascend|descend}, offset, limit; page=library keeps the caller's registered sessions.
     */
    private JsonObject sessions(Request request, JsonObject user) {
        JsonObject body = request.json() != null && request.json().isJsonObject()
                ? request.json().getAsJsonObject() : new JsonObject();
        String query = string(body, "query").toLowerCase(Locale.ROOT);
        boolean library = "library".equals(request.param("page"));
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (JsonElement element : store.section("liveSessions")) {
                JsonObject record = element.getAsJsonObject();
                if (!string(record, "title").toLowerCase(Locale.ROOT).contains(query)
                        || !matchesFilters(record, body)
                        || (library && (user == null || !registered(record, user)))) {
                    continue;
                }
                found.add(describe(record, user));
            }
        }
        JsonObject sort = body.has("sortOrder") ? body.getAsJsonObject("sortOrder") : null;
        if (sort != null) {
            String field = string(sort, "field");
            Comparator<JsonObject> order = Comparator.comparing(session -> string(session, field));
            found.sort("descend".equals(string(sort, "order")) ? order.reversed() : order);
        }
        int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            data.add(found.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("total", found.size());
        return reply;
    }

    private boolean matchesFilters(JsonObject record, JsonObject body) {
        if (!body.has("filter") || !body.getAsJsonObject("filter").has("filters")) {
            return true;
        }
        boolean archived = record.has("archived") && record.get("archived").getAsBoolean();
        for (JsonElement filter : body.getAsJsonObject("filter").getAsJsonArray("filters")) {
            JsonObject condition = filter.getAsJsonObject();
            if ("EQUALS".equals(string(condition, "operator")) && condition.get("value").getAsBoolean() != archived) {
                return false;
            }
        }
        return true;
    }

    /** GET [public/]livesession/get/{id}: the session; 404 when there is none. */
    private JsonObject session(Request request, JsonObject user) throws HttpError {
        synchronized (store) {
            return describe(find("liveSessions", "_id", request.pathParam("id")), user);
        }
    }

    /**
     * POST bs/users/addLiveSession: liveSessionId, registrationMode; registers the caller. 403 for
     * a paid session (registration comes with its purchase), 409 when the batch is full.
     */
    private JsonObject registerForSession(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject reply = new JsonObject();
        synchronized (store) {
            JsonObject record = find("liveSessions", "_id", request.required("liveSessionId"));
            if (record.has("isPaid") && record.get("isPaid").getAsBoolean()) {
                throw new HttpError(403, "Buy this session to register for it.");
            }
            JsonArray registered = registrations(record);
            if (!registered(record, user)) {
                if (record.has("batchLimit") && record.get("batchLimit").getAsBoolean()
                        && registered.size() >= record.get("batchSize").getAsInt()) {
                    throw new HttpError(409, "Registrations are closed for this session.");
                }
                registered.add(string(user, "userId"));
            }
        }
        reply.addProperty("status", true);
        reply.addProperty("message", "Registered");
        return reply;
    }

    /**
     * GET livesession/{id}/join: how to join the meeting of a live session the caller registered
     * for, while it is live: a webinar ("webinarV2") gets the meeting host's participant token
     * (dyteAuthToken), a Zoom session its meeting id, password, SDK credentials and join url.
     */
    private JsonObject join(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject record;
        synchronized (store) {
            record = find("liveSessions", "_id", request.pathParam("id"));
            if (!registered(record, user)) {
                throw new HttpError(403, "Register for this session to join it.");
            }
        }
        if (!"LIVE".equals(status(record))) {
            throw new HttpError(403, "This session is not live.");
        }
        JsonObject reply = new JsonObject();
        if ("webinarV2".equals(string(record, "type"))) {
            reply.addProperty("url", "");
            reply.addProperty("dyteAuthToken", participantToken(string(record, "_id"), user,
                    string(user, "userId").equals(string(record, "hostId")) ? "webinar_host" : "webinar_viewer"));
        } else {
            JsonObject zoom = record.getAsJsonObject("zoom");
            reply.addProperty("url", "https://zoom.us/j/" + string(zoom, "meetingId"));
            reply.addProperty("meetingId", string(zoom, "meetingId"));
            reply.addProperty("meetingPassword", string(zoom, "password"));
            // As in liveClass, jwtToken is random hex rather than the signed JWT that Zoom's SDK
            // needs to start a real meeting session.
            reply.addProperty("jwtToken", store.randomHex(24));
            reply.addProperty("sdkkey", string(zoom, "sdkKey"));
            reply.addProperty("sdksecret", string(zoom, "sdkSecret"));
        }
        return reply;
    }

    /** GET livesession/{id}/index.m3u8 (authToken): the HLS playlist of a finished recording. */
    private Response playlist(Request request) throws HttpError {
        recording(request);
        String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                + "#EXTINF:10.0,\nrecording.ts?authToken=" + request.param("authToken") + "\n#EXT-X-ENDLIST\n";
        return new Response(200, "application/vnd.apple.mpegurl", playlist, new HashMap<>());
    }

    /** GET livesession/{id}/recording.ts (authToken): the recording's one segment (placeholder bytes). */
    private Response segment(Request request) throws HttpError {
        JsonObject record = recording(request);
        // The body is repeated text, not MPEG transport stream packets, so a real HLS player loads
        // the playlist but cannot decode this segment.
        return Response.file("video/mp2t",
                ("recording of " + string(record, "title") + "\n").repeat(512).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject recording(Request request) throws HttpError {
        request.linkUser();
        synchronized (store) {
            JsonObject record = find("liveSessions", "_id", request.pathParam("id"));
            JsonObject zoomResource = record.getAsJsonObject("zoomResource");
            if (zoomResource == null || !zoomResource.get("recordingCompleted").getAsBoolean()) {
                throw new HttpError(404, "The recording of this session is not ready.");
            }
            return record;
        }
    }

    /** A session as the app reads it (LiveSessionModel), with its status and the caller's registration. */
    private JsonObject describe(JsonObject record, JsonObject user) {
        JsonObject session = new JsonObject();
        for (String field : new String[]{"_id", "title", "description", "coverPath", "type", "isPaid",
                "currency", "mrp", "price", "batchLimit", "batchSize", "zoomResource"}) {
            if (record.has(field)) {
                session.add(field, record.get(field).deepCopy());
            }
        }
        long start = startedAt + record.get("startsInMinutes").getAsLong() * 60_000;
        long end = start + record.get("durationMinutes").getAsLong() * 60_000;
        session.addProperty("startTime", format(start));
        session.addProperty("endTime", format(end));
        session.addProperty("sessionStatus", status(record));
        session.addProperty("registrations", registrations(record).size());
        session.addProperty("userRegistered", user != null && registered(record, user));
        return session;
    }

    private String status(JsonObject record) {
        long start = startedAt + record.get("startsInMinutes").getAsLong() * 60_000;
        long end = start + record.get("durationMinutes").getAsLong() * 60_000;
        long now = System.currentTimeMillis();
        return now < start ? "UPCOMING" : now <= end ? "LIVE" : "ENDED";
    }

    private static String format(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private JsonArray registrations(JsonObject record) {
        if (!record.has("registeredUsers")) {
            record.add("registeredUsers", new JsonArray());
        }
        return record.getAsJsonArray("registeredUsers");
    }

    private boolean registered(JsonObject record, JsonObject user) {
        return contains(registrations(record), string(user, "userId"));
    }

    /**
     * The meeting host's participant token: a JWT (unsigned here) whose claims name the meeting,
     * the participant, its display name and its preset.
     */
    private String participantToken(String meetingId, JsonObject user, String preset) {
        JsonObject claims = new JsonObject();
        claims.addProperty("meetingId", meetingId);
        claims.addProperty("participantId", string(user, "userId"));
        claims.addProperty("name", (string(user, "fname") + " " + string(user, "lname")).trim());
        claims.addProperty("preset", preset);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    // ── Polls and leaderboards ───────────────────────────────────────────────

    /**
     * GET livesession/{id}/poll/active: the session's poll running now {id, pollNumber, type,
     * pollOptions, includeInLeaderBoard, active, endEpoch}; 404 when none runs.
     */
    private JsonObject activePoll(Request request) throws HttpError {
        request.user();
        long now = System.currentTimeMillis();
        synchronized (store) {
            for (JsonElement element : store.section("livePolls")) {
                JsonObject poll = element.getAsJsonObject();
                long start = startedAt + poll.get("startsAfterSeconds").getAsLong() * 1000;
                long end = start + poll.get("durationSeconds").getAsLong() * 1000;
                if (string(poll, "liveSessionId").equals(request.pathParam("id")) && now >= start && now < end) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("id", string(poll, "_id"));
                    reply.addProperty("pollNumber", poll.get("pollNumber").getAsInt());
                    reply.addProperty("type", string(poll, "type"));
                    reply.addProperty("pollOptions", poll.get("pollOptions").getAsInt());
                    reply.addProperty("includeInLeaderBoard", poll.get("includeInLeaderBoard").getAsBoolean());
                    reply.addProperty("active", true);
                    reply.addProperty("endEpoch", end);
                    return reply;
                }
            }
        }
        throw new HttpError(404, "No poll is running in this session.");
    }

    /**
     * POST livesession/{id}/poll/{pollId}/answer: answers ("A,C"), timeTaken (seconds); keeps the
     * caller's answer (once) and replies with the verdict and statistics {correct, correctAnswers,
     * answerAttempts {option: count}, totalAttempts}. 409 when the caller already answered.
     */
    private JsonObject answer(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject poll = poll(request);
        JsonArray chosen = new JsonArray();
        for (String option : request.required("answers").split(",")) {
            chosen.add(option.trim());
        }
        synchronized (store) {
            JsonArray answers = answers(poll);
            for (JsonElement answer : answers) {
                if (string(answer.getAsJsonObject(), "userId").equals(string(user, "userId"))) {
                    throw new HttpError(409, "You already answered this poll.");
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("userId", string(user, "userId"));
            answer.addProperty("name", (string(user, "fname") + " " + string(user, "lname")).trim());
            answer.add("answers", chosen);
            String timeTaken = request.param("timeTaken");
            answer.addProperty("timeTaken", timeTaken == null ? 0 : Double.parseDouble(timeTaken));
            answers.add(answer);
            return stats(poll, chosen);
        }
    }

    private JsonObject poll(Request request) throws HttpError {
        request.user();
        synchronized (store) {
            JsonObject poll = find("livePolls", "_id", request.pathParam("pollId"));
            if (!string(poll, "liveSessionId").equals(request.pathParam("id"))) {
                throw new HttpError(404, "No such poll in this session.");
            }
            return poll;
        }
    }

    /** The poll's statistics; correct tells whether chosen (null: nothing chosen) is the right answer. */
    private JsonObject stats(JsonObject poll, JsonArray chosen) {
        synchronized (store) {
            JsonObject attempts = new JsonObject();
            for (JsonElement answer : answers(poll)) {
                for (JsonElement option : answer.getAsJsonObject().getAsJsonArray("answers")) {
                    String key = option.getAsString();
                    attempts.addProperty(key, (attempts.has(key) ? attempts.get(key).getAsInt() : 0) + 1);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("correct", chosen != null && sameOptions(chosen, poll.getAsJsonArray("correctAnswers")));
            reply.add("correctAnswers", poll.getAsJsonArray("correctAnswers").deepCopy());
            reply.add("answerAttempts", attempts);
            reply.addProperty("totalAttempts", answers(poll).size());
            return reply;
        }
    }

    /**
     * GET livesession/{id}/leaderboard: event (POLL_LEADERBOARD with pollId, or
     * LIVE_CLASS_LEADERBOARD), the top 50 {event, hasMore, leaderBoardUsers: [{name, imageUrl,
     * totalCorrectAnswers, totalAttempts, averageTimeTaken, timeTaken}]}: for a poll, those who
     * answered right, fastest first; for the class, most right answers over its leaderboard polls,
     * then the lowest average time.
     */
    private JsonObject leaderboard(Request request) throws HttpError {
        request.user();
        String event = request.required("event");
        String pollId = request.param("pollId");
        Map<String, JsonObject> entries = new LinkedHashMap<>();
        synchronized (store) {
            for (JsonElement element : store.section("livePolls")) {
                JsonObject poll = element.getAsJsonObject();
                if (!string(poll, "liveSessionId").equals(request.pathParam("id"))
                        || !poll.get("includeInLeaderBoard").getAsBoolean()
                        || (pollId != null && !pollId.equals(string(poll, "_id")))) {
                    continue;
                }
                for (JsonElement element2 : answers(poll)) {
                    JsonObject answer = element2.getAsJsonObject();
                    boolean correct = sameOptions(answer.getAsJsonArray("answers"), poll.getAsJsonArray("correctAnswers"));
                    if (pollId != null && !correct) {
                        continue;
                    }
                    JsonObject entry = entries.computeIfAbsent(string(answer, "userId"), id -> newEntry(answer));
                    double time = answer.get("timeTaken").getAsDouble();
                    entry.addProperty("totalAttempts", entry.get("totalAttempts").getAsInt() + 1);
                    entry.addProperty("totalCorrectAnswers", entry.get("totalCorrectAnswers").getAsInt() + (correct ? 1 : 0));
                    entry.addProperty("totalTime", entry.get("totalTime").getAsDouble() + time);
                    entry.addProperty("timeTaken", time);
                }
            }
        }
        List<JsonObject> ranked = new ArrayList<>(entries.values());
        for (JsonObject entry : ranked) {
            entry.addProperty("averageTimeTaken", entry.get("totalTime").getAsDouble() / entry.get("totalAttempts").getAsInt());
            entry.remove("totalTime");
        }
        ranked.sort(Comparator.comparingInt((JsonObject entry) -> -entry.get("totalCorrectAnswers").getAsInt())
                .thenComparingDouble(entry -> entry.get("averageTimeTaken").getAsDouble()));
        JsonArray users = new JsonArray();
        ranked.stream().limit(50).forEach(users::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("event", event);
        reply.addProperty("hasMore", ranked.size() > 50);
        reply.add("leaderBoardUsers", users);
        return reply;
    }

    private JsonObject newEntry(JsonObject answer) {
        JsonObject entry = new JsonObject();
        entry.addProperty("name", string(answer, "name"));
        entry.addProperty("imageUrl", string(answer, "imageUrl"));
        entry.addProperty("totalCorrectAnswers", 0);
        entry.addProperty("totalAttempts", 0);
        entry.addProperty("totalTime", 0.0);
        return entry;
    }

    private JsonArray answers(JsonObject poll) {
        if (!poll.has("answers")) {
            poll.add("answers", new JsonArray());
        }
        return poll.getAsJsonArray("answers");
    }

    private static boolean sameOptions(JsonArray a, JsonArray b) {
        List<String> x = new ArrayList<>();
        List<String> y = new ArrayList<>();
        a.forEach(option -> x.add(option.getAsString()));
        b.forEach(option -> y.add(option.getAsString()));
        return x.size() == y.size() && x.containsAll(y);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private JsonObject find(String section, String field, String value) throws HttpError {
        JsonObject record = store.find(section, field, value);
        if (record == null) {
            throw new HttpError(404, "Not found");
        }
        return record;
    }
}
