/*
 * Serves the home screen's routes from the shared DataStore, which register must receive before
 * any handler runs, since every handler reads it through the store field. Each handler holds the
 * store's lock while it reads or writes records, so a reply never mixes two states of the data.
 * The catalogue is rebuilt on every call from "courses" then "priceList", keeping the first record
 * of each id. Category counts, feed sections, suggestions and lookups all filter that list, so
 * they share its order. Ownership checks combine paid purchases with "enrolments", so a redeemed
 * code's enrolment counts as owned on the next call.
 */
package backend;

import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend replacement for the app's server: the home screen. The store (home feed, catalogue
 * pages, categories, search suggestions, course details), the membership, the blog, the user's
 * library searches and archive, access codes, the community's unread count and web address, and
 * the user's answers to the home screen's checks (terms of use, marketing consent, affiliate).
 *
 * The catalogue is every course of "courses" and "priceList" (by id; a "courses" record may use
 * "_id"), shown with the names the app's course object reads (id, title, courseUrl, type,
 * productType, cover, price, mrp, ...); an e-book is listed as type "ebook", productType "book",
 * with the id of its "ebooks" record. Data of this area: "homeFeed" (the feed's sections),
 * "storeCategories" ({title, level, parent, courseIds}), "blogCategories" ({title}), "blogPosts"
 * ({title, summary, url, category}), "creditCodes" ({code, courseId, redeemedBy}),
 * "archivedCourses" ({userId, courseId}); "memberships" is read as the purchases area reads it.
 * A user owns a course when one of their paid transactions ("purchases") holds it, or an
 * "enrolments" record ({userId, courseId, via}) does; free enrolments and redeemed codes are kept
 * there.
 */
public class HomeRoutes implements Routes {

    private DataStore store;

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        router.get(BASE + "content/public/store", this::homeFeed);
        router.get(BASE + "bs/organizations/{orgId}/subFilters/v3", this::cataloguePage);
        router.get(BASE + "bs/organizations/{orgId}/categories/level/v2", this::categories);
        router.get(BASE + "bs/organizations/{orgId}/suggest", this::suggest);
        router.get(BASE + "courses/description/{courseUrl}", this::courseDescription);
        router.get(BASE + "content/public/membership/get", this::membership);
        router.get(BASE + "blogs/categories", this::blogCategories);
        router.get(BASE + "blogs", this::blogPosts);
        router.get(BASE + "users/library/search", this::librarySearch);
        router.get(BASE + "users/library/archived", this::archivedCourses);
        router.post(BASE + "creditcodes/redeem", this::redeem);
        router.get(BASE + "community/unread", this::communityUnread);
        router.get(BASE + "user/create/scenes/url", this::scenesUrl);
        router.get("/community/scenes", request -> Response.html(200,
                "<html><body><h1>Community</h1></body></html>"));
        router.post(BASE + "users/termsOfUse/accept", this::acceptTerms);
        router.post(BASE + "users/marketingConsent", this::marketingConsent);
        router.post(BASE + "users/becomeAffiliate", this::becomeAffiliate);
    }

    // ── Store ────────────────────────────────────────────────────────────────

    /**
     * GET content/public/store: {data: [section]} in the order of "homeFeed". A section is {type,
     * title} plus, by type: store_offers: offers [{imageUrl, courseUrl, title}]; category:
     * categories [{label, count, courses: [{id, coverVersion, defaultCover}]}] of level 1; course:
     * courses (its courseIds, else every course); package: courses (its courseIds, else every
     * package).
     */
    private JsonObject homeFeed(Request request) {
        JsonArray sections = new JsonArray();
        synchronized (store) {
            for (JsonElement element : store.section("homeFeed")) {
                JsonObject definition = element.getAsJsonObject();
                JsonObject section = new JsonObject();
                String type = string(definition, "type");
                section.addProperty("type", type);
                section.addProperty("title", string(definition, "title"));
                switch (type) {
                    case "store_offers":
                        section.add("offers", definition.getAsJsonArray("offers").deepCopy());
                        break;
                    case "category":
                        JsonArray cards = new JsonArray();
                        for (JsonObject category : categoriesAt(1, "")) {
                            List<JsonObject> courses = coursesOf(category);
                            JsonObject card = new JsonObject();
                            card.addProperty("label", string(category, "title"));
                            card.addProperty("count", courses.size());
                            JsonArray first = new JsonArray();
                            if (!courses.isEmpty()) {
                                JsonObject course = new JsonObject();
                                course.addProperty("id", string(courses.get(0), "id"));
                                course.addProperty("coverVersion", 1);
                                course.addProperty("defaultCover", string(courses.get(0), "cover"));
                                first.add(course);
                            }
                            card.add("courses", first);
                            cards.add(card);
                        }
                        section.add("categories", cards);
                        break;
                    case "course":
                    case "package":
                        JsonArray courses = new JsonArray();
                        for (JsonObject course : listed(definition, type)) {
                            courses.add(course);
                        }
                        section.add("courses", courses);
                        break;
                    default:
                        break;
                }
                sections.add(section);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", sections);
        return reply;
    }

    /**
     * GET bs/organizations/{orgId}/subFilters/v3: type ("courses", "packages"), limit, skip,
     * queryData (JSON: {"category": title} narrows to a category and its sub-categories; "{}" is
     * the whole catalogue). {"sub-home": {data: [course]}}.
     */
    private JsonObject cataloguePage(Request request) {
        String type = request.param("type") == null ? "courses" : request.param("type");
        String queryData = request.param("queryData");
        String categoryTitle = "";
        if (queryData != null && !queryData.isEmpty()) {
            JsonObject query = JsonParser.parseString(queryData).getAsJsonObject();
            categoryTitle = string(query, "category");
        }
        List<JsonObject> items = new ArrayList<>();
        synchronized (store) {
            List<JsonObject> source = categoryTitle.isEmpty() ? catalogue() : coursesOf(store.find("storeCategories", "title", categoryTitle));
            for (JsonObject course : source) {
                boolean isPackage = string(course, "type").equals("package");
                if (type.equals("packages") == isPackage) {
                    items.add(course);
                }
            }
        }
        int skip = request.param("skip") == null ? 0 : Integer.parseInt(request.param("skip"));
        int limit = request.param("limit") == null ? items.size() : Integer.parseInt(request.param("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < items.size() && i < skip + limit; i++) {
            data.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        JsonObject reply = new JsonObject();
        reply.add("sub-home", page);
        return reply;
    }

    /**
     * GET bs/organizations/{orgId}/categories/level/v2: level, breadCrum (JSON array: the path of
     * the parent, top first; empty or absent for level 1). {data: [{title, level, count,
     * queryData}]}.
     */
    private JsonObject categories(Request request) {
        int level = request.param("level") == null ? 1 : Integer.parseInt(request.param("level"));
        String parent = "";
        String breadCrum = request.param("breadCrum");
        if (breadCrum != null && !breadCrum.isEmpty()) {
            JsonArray path = JsonParser.parseString(breadCrum).getAsJsonArray();
            if (!path.isEmpty()) {
                parent = path.get(path.size() - 1).getAsString();
            }
        }
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonObject category : categoriesAt(level, parent)) {
                JsonObject item = new JsonObject();
                item.addProperty("title", string(category, "title"));
                item.addProperty("level", level);
                item.addProperty("count", coursesOf(category).size());
                JsonObject query = new JsonObject();
                query.addProperty("category", string(category, "title"));
                item.addProperty("queryData", query.toString());
                data.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** GET bs/organizations/{orgId}/suggest: query, type. {data: [{title, courseUrl, type}]} whose title holds the query. */
    private JsonObject suggest(Request request) {
        String query = request.param("query") == null ? "" : request.param("query").toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonObject course : catalogue()) {
                if (!query.isEmpty() && string(course, "title").toLowerCase(Locale.ROOT).contains(query)) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("title", string(course, "title"));
                    suggestion.addProperty("courseUrl", string(course, "courseUrl"));
                    suggestion.addProperty("type", string(course, "type"));
                    data.add(suggestion);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * GET courses/description/{courseUrl} (the course's courseUrl or id): {data: course +
     * description, enrolled (whether the caller owns it; false without a session)}.
     */
    private JsonObject courseDescription(Request request) throws HttpError {
        String key = request.pathParam("courseUrl");
        JsonObject user = request.userOrNull();
        synchronized (store) {
            for (JsonObject course : catalogue()) {
                if (string(course, "courseUrl").equals(key) || string(course, "id").equals(key)) {
                    JsonObject data = course.deepCopy();
                    if (!data.has("description")) {
                        data.addProperty("description", "");
                    }
                    data.addProperty("enrolled", user != null && owns(string(user, "userId"), string(course, "id")));
                    JsonObject reply = new JsonObject();
                    reply.add("data", data);
                    return reply;
                }
            }
        }
        throw new HttpError(404, "No such course");
    }

    // ── Membership ───────────────────────────────────────────────────────────

    /**
     * GET content/public/membership/get: the organisation's membership (the first of
     * "memberships"): id, title, coverImageUrl, benefits, subscriptions [{id,
     * subscriptionRecurPeriod, enabled, subscriptionAmount, subscriptionDiscount,
     * subscriptionDiscountedAmount}], currency, recommendedPlan, memV1.
     */
    private JsonObject membership(Request request) throws HttpError {
        synchronized (store) {
            JsonArray memberships = store.section("memberships");
            if (memberships.isEmpty()) {
                throw new HttpError(404, "This organisation has no membership");
            }
            JsonObject membership = memberships.get(0).getAsJsonObject().deepCopy();
            if (!membership.has("currency")) {
                membership.addProperty("currency", store.orgSetting("currency"));
            }
            return membership;
        }
    }

    // ── Blog ─────────────────────────────────────────────────────────────────

    /** GET blogs/categories: {data: [{title, count}]}, count = the category's posts. */
    private JsonObject blogCategories(Request request) {
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonElement element : store.section("blogCategories")) {
                String title = string(element.getAsJsonObject(), "title");
                int count = 0;
                for (JsonElement post : store.section("blogPosts")) {
                    if (string(post.getAsJsonObject(), "category").equals(title)) {
                        count++;
                    }
                }
                JsonObject category = new JsonObject();
                category.addProperty("title", title);
                category.addProperty("count", count);
                data.add(category);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** GET blogs: category. {data: [{title, summary, url}]} of that category. */
    private JsonObject blogPosts(Request request) throws HttpError {
        String category = request.required("category");
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonElement element : store.section("blogPosts")) {
                JsonObject post = element.getAsJsonObject();
                if (string(post, "category").equals(category)) {
                    data.add(post.deepCopy());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    // ── Library ──────────────────────────────────────────────────────────────

    /** GET users/library/search (auth): query. {data: [course]} the caller owns whose title holds the query. */
    private JsonObject librarySearch(Request request) throws HttpError {
        String userId = string(request.user(), "userId");
        String query = request.required("query").toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonObject course : catalogue()) {
                if (owns(userId, string(course, "id"))
                        && string(course, "title").toLowerCase(Locale.ROOT).contains(query)) {
                    data.add(course);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** GET users/library/archived (auth): {data: [course]} the caller owns and archived ("archivedCourses"). */
    private JsonObject archivedCourses(Request request) throws HttpError {
        String userId = string(request.user(), "userId");
        JsonArray data = new JsonArray();
        synchronized (store) {
            for (JsonObject course : catalogue()) {
                String courseId = string(course, "id");
                if (owns(userId, courseId) && has("archivedCourses", userId, courseId)) {
                    data.add(course);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * POST creditcodes/redeem (auth): code. Enrols the caller in the code's course (an
     * "enrolments" record, via "creditCode") and marks the code used. {status: true, message}.
     */
    private JsonObject redeem(Request request) throws HttpError {
        String userId = string(request.user(), "userId");
        String code = request.required("code").trim();
        synchronized (store) {
            for (JsonElement element : store.section("creditCodes")) {
                JsonObject credit = element.getAsJsonObject();
                if (!string(credit, "code").equalsIgnoreCase(code)) {
                    continue;
                }
                if (!string(credit, "redeemedBy").isEmpty()) {
                    throw new HttpError(409, "This code has already been used");
                }
                String courseId = string(credit, "courseId");
                if (owns(userId, courseId)) {
                    throw new HttpError(409, "You already have this course");
                }
                credit.addProperty("redeemedBy", userId);
                JsonObject enrolment = new JsonObject();
                enrolment.addProperty("userId", userId);
                enrolment.addProperty("courseId", courseId);
                enrolment.addProperty("via", "creditCode");
                store.section("enrolments").add(enrolment);
                JsonObject course = catalogueItem(courseId);
                return status("Added to your library: " + (course == null ? courseId : string(course, "title")));
            }
        }
        throw new HttpError(404, "This code is not valid");
    }

    // ── Community ────────────────────────────────────────────────────────────

    /**
     * GET community/unread (auth): {unread, communityToken}: the community messages of other
     * members sent after the caller's "communityReadAt" (all of them when unset).
     */
    private JsonObject communityUnread(Request request) throws HttpError {
        JsonObject user = request.user();
        String userId = string(user, "userId");
        String readAt = string(user, "communityReadAt");
        int unread = 0;
        synchronized (store) {
            for (JsonElement element : store.section("communityMessages")) {
                JsonObject message = element.getAsJsonObject();
                if (!string(message, "userId").equals(userId) && string(message, "createdAt").compareTo(readAt) > 0) {
                    unread++;
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("unread", unread);
        reply.addProperty("communityToken", request.token());
        return reply;
    }

    /** GET user/create/scenes/url (auth): {scenesUrl (this server's community page, with a query string), communityToken}. */
    private JsonObject scenesUrl(Request request) throws HttpError {
        request.user();
        JsonObject reply = new JsonObject();
        reply.addProperty("scenesUrl", "https://" + request.host() + "/community/scenes?space="
                + string(store.organisation(), "spaceId"));
        reply.addProperty("communityToken", request.token());
        return reply;
    }

    // ── The user's answers ───────────────────────────────────────────────────

    /** POST users/termsOfUse/accept (auth): key ("termsOfUseVersion" or "graphyTermsOfUseVersion"), version. */
    private JsonObject acceptTerms(Request request) throws HttpError {
        JsonObject user = request.user();
        String key = request.required("key");
        if (!key.equals("termsOfUseVersion") && !key.equals("graphyTermsOfUseVersion")) {
            throw new HttpError(400, "Unknown terms");
        }
        int version = Integer.parseInt(request.required("version"));
        synchronized (store) {
            user.addProperty(key, version);
        }
        return status("Terms accepted");
    }

    /** POST users/marketingConsent (auth): consent (true/false), kept as the user's "marketingConsent". */
    private JsonObject marketingConsent(Request request) throws HttpError {
        JsonObject user = request.user();
        boolean consent = Boolean.parseBoolean(request.required("consent"));
        synchronized (store) {
            user.addProperty("marketingConsent", consent);
        }
        return status("Saved");
    }

    /** POST users/becomeAffiliate (auth): the caller becomes an affiliate (isAffiliate, affiliateCode). Empty reply. */
    private Response becomeAffiliate(Request request) throws HttpError {
        JsonObject user = request.user();
        synchronized (store) {
            if (!user.has("affiliateCode")) {
                user.addProperty("affiliateCode", "AFF" + store.randomHex(3).toUpperCase(Locale.ROOT));
            }
            user.addProperty("isAffiliate", true);
        }
        return Response.json(200, "");
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Every course, package and e-book for sale, as the app's course object reads it, "courses" first. */
    private List<JsonObject> catalogue() {
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (String section : new String[]{"courses", "priceList"}) {
            for (JsonElement element : store.section(section)) {
                JsonObject course = toStoreCourse(element.getAsJsonObject());
                String type = string(course, "type");
                if (type.equals("course") || type.equals("package") || type.equals("ebook")) {
                    byId.putIfAbsent(string(course, "id"), course);
                }
            }
        }
        return new ArrayList<>(byId.values());
    }

    private JsonObject catalogueItem(String id) {
        for (JsonObject course : catalogue()) {
            if (string(course, "id").equals(id)) {
                return course;
            }
        }
        return null;
    }

    private static JsonObject toStoreCourse(JsonObject record) {
        JsonObject course = new JsonObject();
        for (String key : record.keySet()) {
            if (!key.equals("items") && !key.equals("_id")) {
                course.add(key, record.get(key).deepCopy());
            }
        }
        String id = record.has("id") ? string(record, "id") : string(record, "_id");
        course.addProperty("id", id);
        if (string(course, "courseUrl").isEmpty()) {
            course.addProperty("courseUrl", id);
        }
        if (string(course, "type").isEmpty()) {
            course.addProperty("type", "course");
        }
        if (string(course, "productType").isEmpty()) {
            course.addProperty("productType", string(course, "type"));
        }
        if (!course.has("price")) {
            course.addProperty("price", "0");
        }
        if (record.has("courseIds")) {
            course.addProperty("coursesCount", record.getAsJsonArray("courseIds").size());
        }
        return course;
    }

    /** The courses a feed section lists: its courseIds, else every course of its type. */
    private List<JsonObject> listed(JsonObject definition, String type) {
        List<JsonObject> courses = new ArrayList<>();
        JsonArray ids = definition.getAsJsonArray("courseIds");
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject course = catalogueItem(id.getAsString());
                if (course != null) {
                    courses.add(course);
                }
            }
            return courses;
        }
        for (JsonObject course : catalogue()) {
            if (string(course, "type").equals(type)) {
                courses.add(course);
            }
        }
        return courses;
    }

    private List<JsonObject> categoriesAt(int level, String parent) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.section("storeCategories")) {
            JsonObject category = element.getAsJsonObject();
            boolean atLevel = category.has("level") && category.get("level").getAsInt() == level;
            if (atLevel && (parent.isEmpty() || string(category, "parent").equals(parent))) {
                found.add(category);
            }
        }
        return found;
    }

    /** The courses of a category and of its sub-categories, each once, in catalogue order. */
    private List<JsonObject> coursesOf(JsonObject category) {
        List<JsonObject> courses = new ArrayList<>();
        if (category == null) {
            return courses;
        }
        List<String> ids = new ArrayList<>();
        collectIds(category, ids);
        for (JsonObject course : catalogue()) {
            if (ids.contains(string(course, "id"))) {
                courses.add(course);
            }
        }
        return courses;
    }

    private void collectIds(JsonObject category, List<String> ids) {
        JsonArray own = category.getAsJsonArray("courseIds");
        for (int i = 0; own != null && i < own.size(); i++) {
            ids.add(own.get(i).getAsString());
        }
        for (JsonElement element : store.section("storeCategories")) {
            JsonObject child = element.getAsJsonObject();
            if (string(child, "parent").equals(string(category, "title"))) {
                collectIds(child, ids);
            }
        }
    }

    /** A paid transaction of the user holds the course, or an "enrolments" record does. */
    private boolean owns(String userId, String courseId) {
        return store.purchasedItem(userId, courseId) != null || has("enrolments", userId, courseId);
    }

    private boolean has(String section, String userId, String courseId) {
        for (JsonElement element : store.section(section)) {
            JsonObject record = element.getAsJsonObject();
            if (string(record, "userId").equals(userId) && string(record, "courseId").equals(courseId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject status(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        return reply;
    }
}
