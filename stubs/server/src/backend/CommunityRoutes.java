package backend;

import static backend.DataStore.contains;
import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Backend replacement for the app's server: the community. Its posts ("communityFeeds", each with
 * hashtags and comments) as the feed and as a hashtag's feed, both without the posts of members
 * the caller blocked; reports of a post, a comment or a member (kept in "abuseReports"); blocking
 * and unblocking a member and the caller's list of blocked members ("userBlocks"); the
 * community's messages per channel ("communityMessages", for chat members and admins) and its
 * audio rooms ("audioRooms").
 */
public class CommunityRoutes implements Routes {

    private DataStore store;

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        router.get(BASE + "feeds", this::feed);
        router.get(BASE + "{tag}/hashtagfeed", this::hashtagFeed);
        router.post(BASE + "feeds/{feedId}/reportabuse", this::reportPost);
        router.post(BASE + "comments/{commentId}/reportabuse", this::reportComment);
        router.post(BASE + "users/{userId}/reportuser", this::reportUser);
        router.post(BASE + "users/blocked", this::blockedUsers);
        router.post(BASE + "users/{userId}/block", request -> setBlocked(request, true));
        router.post(BASE + "users/{userId}/unblock", request -> setBlocked(request, false));
        router.get(BASE + "community/messages", this::messages);
        router.post(BASE + "community/messages", this::sendMessage);
        router.get(BASE + "community/audiorooms", this::audioRooms);
        router.post(BASE + "community/audiorooms/{roomId}/join", this::joinAudioRoom);
    }

    // ── Feeds ────────────────────────────────────────────────────────────────

    /** GET feeds: {data: [post]}, newest first; skip and limit page it when given. */
    private JsonObject feed(Request request) throws HttpError {
        return page(request, visiblePosts(request.user(), null));
    }

    /** GET {tag}/hashtagfeed: {data: [post]} of the posts carrying the hashtag, newest first; skip, limit. */
    private JsonObject hashtagFeed(Request request) throws HttpError {
        return page(request, visiblePosts(request.user(), request.pathParam("tag")));
    }

    private List<JsonObject> visiblePosts(JsonObject user, String tag) {
        Set<String> blocked = blockedIds(string(user, "userId"));
        List<JsonObject> posts = new ArrayList<>();
        synchronized (store) {
            for (JsonElement element : store.section("communityFeeds")) {
                JsonObject post = element.getAsJsonObject();
                if (!blocked.contains(string(post, "userId")) && (tag == null || hasHashtag(post, tag))) {
                    posts.add(post.deepCopy());
                }
            }
        }
        posts.sort(Comparator.comparing((JsonObject post) -> string(post, "createdAt")).reversed());
        return posts;
    }

    private static boolean hasHashtag(JsonObject post, String tag) {
        for (JsonElement hashtag : post.getAsJsonArray("hashtags")) {
            if (hashtag.getAsString().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject page(Request request, List<JsonObject> posts) {
        int skip = request.param("skip") == null ? 0 : Integer.parseInt(request.param("skip"));
        int limit = request.param("limit") == null ? posts.size() : Integer.parseInt(request.param("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < posts.size() && i < skip + limit; i++) {
            data.add(postReply(posts.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** The post as the app reads it: the stored record with the author's and commenters' names. */
    private JsonObject postReply(JsonObject post) {
        JsonObject reply = post.deepCopy();
        reply.addProperty("userName", store.userName(string(post, "userId")));
        for (JsonElement comment : reply.getAsJsonArray("comments")) {
            comment.getAsJsonObject().addProperty("userName", store.userName(string(comment.getAsJsonObject(), "userId")));
        }
        return reply;
    }

    // ── Reports ──────────────────────────────────────────────────────────────

    /** POST feeds/{feedId}/reportabuse: reason, courseId?, userId. */
    private JsonObject reportPost(Request request) throws HttpError {
        JsonObject user = request.user();
        String feedId = request.pathParam("feedId");
        if (store.find("communityFeeds", "_id", feedId) == null) {
            throw new HttpError(404, "No such post");
        }
        JsonObject report = newReport(request, user, "post", feedId);
        report.addProperty("courseId", request.param("courseId") == null ? "" : request.param("courseId"));
        return stored(report, "The post has been reported.");
    }

    /** POST comments/{commentId}/reportabuse: activityId (the post), reason, userId. */
    private JsonObject reportComment(Request request) throws HttpError {
        JsonObject user = request.user();
        String commentId = request.pathParam("commentId");
        if (findComment(commentId) == null) {
            throw new HttpError(404, "No such comment");
        }
        JsonObject report = newReport(request, user, "comment", commentId);
        report.addProperty("postId", request.param("activityId") == null ? "" : request.param("activityId"));
        return stored(report, "The comment has been reported.");
    }

    /** POST users/{userId}/reportuser: reason, courseId?. */
    private JsonObject reportUser(Request request) throws HttpError {
        JsonObject user = request.user();
        String userId = request.pathParam("userId");
        if (store.userById(userId) == null) {
            throw new HttpError(404, "No such member");
        }
        JsonObject report = newReport(request, user, "user", userId);
        report.addProperty("courseId", request.param("courseId") == null ? "" : request.param("courseId"));
        return stored(report, "The member has been reported.");
    }

    private JsonObject newReport(Request request, JsonObject user, String type, String targetId) throws HttpError {
        JsonObject report = new JsonObject();
        report.addProperty("_id", store.newId());
        report.addProperty("type", type);
        report.addProperty("targetId", targetId);
        report.addProperty("reason", request.required("reason"));
        report.addProperty("reportedBy", string(user, "userId"));
        report.addProperty("createdAt", Instant.now().toString());
        return report;
    }

    private JsonObject stored(JsonObject report, String message) {
        synchronized (store) {
            store.section("abuseReports").add(report);
        }
        return status(message);
    }

    private JsonObject findComment(String commentId) {
        for (JsonElement post : store.section("communityFeeds")) {
            for (JsonElement comment : post.getAsJsonObject().getAsJsonArray("comments")) {
                if (string(comment.getAsJsonObject(), "_id").equals(commentId)) {
                    return comment.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ── Blocking ─────────────────────────────────────────────────────────────

    /** POST users/{userId}/block and .../unblock: {status, message}. */
    private JsonObject setBlocked(Request request, boolean blocked) throws HttpError {
        String userId = string(request.user(), "userId");
        String blockedUserId = request.pathParam("userId");
        if (store.userById(blockedUserId) == null) {
            throw new HttpError(404, "No such member");
        }
        synchronized (store) {
            JsonArray blocks = store.section("userBlocks");
            for (int i = blocks.size() - 1; i >= 0; i--) {
                JsonObject block = blocks.get(i).getAsJsonObject();
                if (string(block, "userId").equals(userId) && string(block, "blockedUserId").equals(blockedUserId)) {
                    blocks.remove(i);
                }
            }
            if (blocked) {
                JsonObject block = new JsonObject();
                block.addProperty("userId", userId);
                block.addProperty("blockedUserId", blockedUserId);
                block.addProperty("createdAt", Instant.now().toString());
                blocks.add(block);
            }
        }
        return status(blocked ? "The member has been blocked." : "The member has been unblocked.");
    }

    /** POST users/blocked: {data: [{userId, name}]} of the members the caller blocked, in order of blocking. */
    private JsonObject blockedUsers(Request request) throws HttpError {
        String userId = string(request.user(), "userId");
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonElement element : store.section("userBlocks")) {
                JsonObject block = element.getAsJsonObject();
                if (string(block, "userId").equals(userId)) {
                    JsonObject blocked = new JsonObject();
                    blocked.addProperty("userId", string(block, "blockedUserId"));
                    blocked.addProperty("name", store.userName(string(block, "blockedUserId")));
                    data.add(blocked);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private Set<String> blockedIds(String userId) {
        Set<String> ids = new HashSet<>();
        synchronized (store) {
            for (JsonElement element : store.section("userBlocks")) {
                JsonObject block = element.getAsJsonObject();
                if (string(block, "userId").equals(userId)) {
                    ids.add(string(block, "blockedUserId"));
                }
            }
        }
        return ids;
    }

    // ── Messages and audio rooms ─────────────────────────────────────────────

    /**
     * GET community/messages: entityExternalId ("" = the general channel); {data: [message]}, oldest
     * first. Reading marks the community read for the caller ("communityReadAt", which the unread
     * count of community/unread starts from).
     */
    private JsonObject messages(Request request) throws HttpError {
        JsonObject user = chatUser(request);
        Set<String> blocked = blockedIds(string(user, "userId"));
        String channel = request.param("entityExternalId") == null ? "" : request.param("entityExternalId");
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonElement element : store.section("communityMessages")) {
                JsonObject message = element.getAsJsonObject();
                if (string(message, "entityExternalId").equals(channel) && !blocked.contains(string(message, "userId"))) {
                    JsonObject reply = message.deepCopy();
                    reply.addProperty("userName", store.userName(string(message, "userId")));
                    data.add(reply);
                }
            }
        }
        synchronized (store) {
            user.addProperty("communityReadAt", Instant.now().toString());
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** The caller, when the chat is theirs: a chat member or admin, or anyone where the community is chat-only. */
    private JsonObject chatUser(Request request) throws HttpError {
        JsonObject user = request.user();
        if (!store.orgSetting("communityChatOnly").equals("true")
                && !string(user, "chatMember").equals("true") && !string(user, "chatAdmin").equals("true")) {
            throw new HttpError(403, "The community chat is for members only.");
        }
        return user;
    }

    /** POST community/messages: text, entityExternalId; the stored message. */
    private JsonObject sendMessage(Request request) throws HttpError {
        JsonObject user = chatUser(request);
        JsonObject message = new JsonObject();
        message.addProperty("_id", store.newId());
        message.addProperty("entityExternalId", request.param("entityExternalId") == null ? "" : request.param("entityExternalId"));
        message.addProperty("userId", string(user, "userId"));
        message.addProperty("text", request.required("text"));
        message.addProperty("createdAt", Instant.now().toString());
        synchronized (store) {
            store.section("communityMessages").add(message);
        }
        return message;
    }

    /** GET community/audiorooms: {data: [{_id, title, hostName, listeners, joined}]}. */
    private JsonObject audioRooms(Request request) throws HttpError {
        String userId = string(request.user(), "userId");
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonElement element : store.section("audioRooms")) {
                data.add(roomReply(element.getAsJsonObject(), userId));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** POST community/audiorooms/{roomId}/join: adds the caller to the room's listeners; the room. */
    private JsonObject joinAudioRoom(Request request) throws HttpError {
        String userId = string(request.user(), "userId");
        synchronized (store) {
            for (JsonElement element : store.section("audioRooms")) {
                JsonObject room = element.getAsJsonObject();
                if (string(room, "_id").equals(request.pathParam("roomId"))) {
                    JsonArray listeners = room.getAsJsonArray("listeners");
                    if (!contains(listeners, userId)) {
                        listeners.add(userId);
                    }
                    return roomReply(room, userId);
                }
            }
        }
        throw new HttpError(404, "No such room");
    }

    private JsonObject roomReply(JsonObject room, String userId) {
        JsonObject reply = room.deepCopy();
        reply.addProperty("hostName", store.userName(string(room, "hostId")));
        reply.addProperty("joined", contains(room.getAsJsonArray("listeners"), userId));
        return reply;
    }

    private static JsonObject status(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        return reply;
    }
}
