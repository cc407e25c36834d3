/*
 * Serves the offline-download, e-book, bookmark and live-class-notes paths from the in-memory
 * DataStore. It builds every file on the spot from the seeded records: a zip of named byte arrays,
 * or a small hand-written PDF. Device registrations and "purchasedBy" entries are written straight
 * into the user and book objects under the store's lock. Course PDF keys exist only in this
 * object's map, so they last only as long as this routes object does.
 */
package backend;

import static backend.DataStore.contains;
import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backend replacement for the app's server: downloads for offline use. Course items (packages of
 * videos, audio and PDFs, the registration of the device per course with its device limit), the
 * e-book library ("ebooks": list, description, table of contents, chapters gated behind purchase,
 * the book file, registration per book with its device limit), e-book and question bookmarks,
 * and the notes of live class recordings. Files are made here from the data: media items are
 * small placeholder files, PDFs real one-line-per-page PDFs. Download links that the app fetches
 * without its Authorization header carry the session token (authToken) or a key made here.
 */
public class DownloadRoutes implements Routes {

    private DataStore store;

    /** Keys of course PDF file links -> "courseId/itemId". */
    private final Map<String, String> pdfKeys = new HashMap<>();

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        router.get(BASE + "courses/{courseId}/report/get", this::courseReport);
        router.get(BASE + "courses/{courseId}/pdfs/{itemId}/download/zip", this::pdfMetaPackage);
        router.get(BASE + "courses/{courseId}/pdfs/{itemId}/download", this::pdfLink);
        router.get(BASE + "courses/{courseId}/pdfs/{itemId}/file", this::pdfFile);
        router.get(BASE + "courses/{courseId}/{kind}/{itemId}/download/v1", this::itemPackage);
        router.get(BASE + "courses/{courseId}/{kind}/{itemId}/download", this::itemPackage);
        router.post(BASE + "offline/courses/{courseId}/downloaded", this::courseDownloaded);
        router.post(BASE + "offline/courses/{courseId}/remove", this::courseRemoved);

        router.get(BASE + "books", request -> bookList(request, false));
        router.get(BASE + "books/recent", request -> bookList(request, true));
        router.get(BASE + "books/description/{webUrl}", this::bookDescription);
        router.get(BASE + "books/{bookId}/toc", this::bookToc);
        router.get(BASE + "books/{bookId}/chapters/{chapterId}", this::bookChapter);
        router.get(BASE + "v3/offline/book/{bookId}/download", this::bookFile);
        router.post(BASE + "offline/bookId/{bookId}/downloaded", this::bookDownloaded);
        router.post(BASE + "offline/bookId/{bookId}/remove", this::bookRemoved);
        router.post(BASE + "bs/users/addBook", this::addBook);
        router.get(BASE + "activities/bookmarks/{bookId}", this::bookBookmarks);
        router.get(BASE + "activities/bookmarks", this::pdfBookmarks);
        router.get(BASE + "bookmark/assessment/questions", this::questionBookmarks);

        router.post(BASE + "videos/{videoId}/recording/notes/download/url/get", this::notesLink);
        router.get(BASE + "videos/{videoId}/recording/notes/file", this::notesFile);
    }

    // ── Course items ─────────────────────────────────────────────────────────

    /** GET courses/{c}/report/get: the user's report of the course kept with the downloads. */
    private JsonObject courseReport(Request request) throws HttpError {
        JsonObject user = request.user();
        String courseId = request.pathParam("courseId");
        JsonObject reports = user.has("courseReports") ? user.getAsJsonObject("courseReports") : new JsonObject();
        if (reports.has(courseId)) {
            return reports.getAsJsonObject(courseId);
        }
        JsonObject report = new JsonObject();
        report.addProperty("courseId", courseId);
        report.add("completedItems", new JsonArray());
        return report;
    }

    /** The course item with this id in the course helper's "courses" section; null when absent. */
    private JsonObject courseItem(String courseId, String itemId) {
        for (JsonElement course : store.section("courses")) {
            if (string(course.getAsJsonObject(), "_id").equals(courseId) && course.getAsJsonObject().has("items")) {
                JsonObject item = findItem(course.getAsJsonObject().getAsJsonArray("items"), itemId);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    private static JsonObject findItem(JsonArray items, String itemId) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (string(item, "_id").equals(itemId)) {
                return item;
            }
            if (item.has("items")) {
                JsonObject child = findItem(item.getAsJsonArray("items"), itemId);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * GET courses/{c}/{videos|audios|...}/{i}/download[/v1]: the item's package: the file
     * <i>/<i>.<ext> and its details <i>.enc (encrypted for the user and course, CourseCipher).
     */
    private Response itemPackage(Request request) throws Exception {
        JsonObject user = request.linkUser();
        String courseId = request.pathParam("courseId");
        String itemId = request.pathParam("itemId");
        String kind = request.pathParam("kind");
        String extension = kind.equals("videos") ? "mp4" : kind.equals("audios") ? "mp3" : "bin";
        String quality = request.param("quality") == null ? "default" : request.param("quality");
        Map<String, byte[]> entries = new HashMap<>();
        // The media entry holds no media: it is one text line naming the kind, item and quality,
        // repeated 4096 times. Its size therefore grows with the length of the item id and the
        // quality string.
        entries.put(itemId + "/" + itemId + "." + extension,
                ("placeholder " + kind + " " + itemId + " " + quality + "\n").repeat(4096).getBytes(StandardCharsets.UTF_8));
        JsonObject item = courseItem(courseId, itemId);
        JsonObject details = item == null ? new JsonObject() : item.deepCopy();
        details.addProperty("_id", itemId);
        entries.put(itemId + ".enc", CourseCipher.encryptRecord(string(user, "userId"), courseId, details.toString()));
        return Response.file("application/zip", zip(entries));
    }

    /**
     * GET courses/{c}/pdfs/{i}/download/zip: the PDF's offline details {url, allowDownload,
     * allowWatermark, p}, as <i>.enc encrypted for the user and course (CourseCipher).
     */
    private Response pdfMetaPackage(Request request) throws Exception {
        JsonObject user = request.linkUser();
        String courseId = request.pathParam("courseId");
        String itemId = request.pathParam("itemId");
        JsonObject item = courseItem(courseId, itemId);
        JsonObject meta = new JsonObject();
        meta.addProperty("url", pdfUrl(request, courseId, itemId));
        meta.addProperty("allowDownload", item != null && item.has("allowDownload") && item.get("allowDownload").getAsBoolean());
        meta.addProperty("allowWatermark", item != null && item.has("allowWatermark") && item.get("allowWatermark").getAsBoolean());
        meta.addProperty("p", "");
        Map<String, byte[]> entries = new HashMap<>();
        entries.put(itemId + ".enc", CourseCipher.encryptRecord(string(user, "userId"), courseId, meta.toString()));
        return Response.file("application/zip", zip(entries));
    }

    /** GET courses/{c}/pdfs/{i}/download: {"url"} of the PDF file. */
    private JsonObject pdfLink(Request request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("url", pdfUrl(request, request.pathParam("courseId"), request.pathParam("itemId")));
        return reply;
    }

    private synchronized String pdfUrl(Request request, String courseId, String itemId) {
        String key = store.randomHex(16);
        pdfKeys.put(key, courseId + "/" + itemId);
        return "https://" + request.host() + BASE + "courses/" + courseId + "/pdfs/" + itemId + "/file?key=" + key;
    }

    /** GET courses/{c}/pdfs/{i}/file?key: the PDF, for a key this server made for that item. */
    private synchronized Response pdfFile(Request request) throws HttpError {
        String courseId = request.pathParam("courseId");
        String itemId = request.pathParam("itemId");
        if (!(courseId + "/" + itemId).equals(pdfKeys.get(request.param("key")))) {
            throw new HttpError(403, "This link is not valid.");
        }
        // The course PDF always has three pages titled with the item id, whatever the course item
        // holds.
        return Response.file("application/pdf", pdf("Course PDF " + itemId, 3));
    }

    /**
     * POST offline/courses/{c}/downloaded: records the device (and item) in the user's
     * downloadedCourses; 412 when the course is already on downloadsPerCourse other devices.
     */
    private JsonObject courseDownloaded(Request request) throws HttpError {
        JsonObject user = request.user();
        String courseId = request.pathParam("courseId");
        String deviceId = request.required("deviceId");
        synchronized (store) {
            JsonObject record = record(user, "downloadedCourses", "courseId", courseId);
            JsonArray devices = record.getAsJsonArray("deviceIds");
            if (!contains(devices, deviceId)) {
                // limit() turns an unset organisation setting into Integer.MAX_VALUE, so with no
                // "downloadsPerCourse" any number of devices is accepted. A device already in the
                // list never counts against the limit again.
                if (devices.size() >= limit("downloadsPerCourse")) {
                    throw new HttpError(412, "You have reached the device limit for this course.");
                }
                devices.add(deviceId);
            }
            String itemId = request.param("courseItemId");
            if (itemId != null && !contains(record.getAsJsonArray("items"), itemId)) {
                record.getAsJsonArray("items").add(itemId);
            }
            return downloads(user, "downloadedCourses");
        }
    }

    /** POST offline/courses/{c}/remove: takes the device off the course's record. */
    private JsonObject courseRemoved(Request request) throws HttpError {
        JsonObject user = request.user();
        synchronized (store) {
            forgetDevice(user, "downloadedCourses", "courseId", request.pathParam("courseId"), request.required("deviceId"));
            return downloads(user, "downloadedCourses");
        }
    }

    // ── E-books ──────────────────────────────────────────────────────────────

    private JsonObject book(String bookId) throws HttpError {
        JsonObject book = store.find("ebooks", "id", bookId);
        if (book == null) {
            throw new HttpError(404, "No such book.");
        }
        return book;
    }

    private static boolean purchased(JsonObject book, JsonObject user) {
        return book.has("purchasedBy") && contains(book.getAsJsonArray("purchasedBy"), string(user, "userId"));
    }

    /** A book as the lists send it: {"galridex:resource": {...}}, with "toc" for PDF books. */
    private static JsonObject bookJson(JsonObject book, JsonObject user) {
        JsonObject resource = new JsonObject();
        for (String field : List.of("id", "type", "title", "author", "thumbnail", "webUrl")) {
            resource.addProperty(field, string(book, field));
        }
        resource.addProperty("isPurchased", purchased(book, user));
        JsonObject json = new JsonObject();
        json.add("galridex:resource", resource);
        if (string(book, "type").equals("pdf")) {
            json.add("toc", book.get("toc").deepCopy());
        }
        return json;
    }

    /** GET books (skip, limit): the library's books; books/recent: the ones the user bought, newest first. */
    private JsonObject bookList(Request request, boolean recent) throws HttpError {
        JsonObject user = request.user();
        int skip = request.param("skip") == null ? 0 : Integer.parseInt(request.param("skip"));
        int limit = request.param("limit") == null ? 20 : Integer.parseInt(request.param("limit"));
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : store.section("ebooks")) {
            if (!recent || purchased(book.getAsJsonObject(), user)) {
                books.add(book.getAsJsonObject());
            }
        }
        if (recent) {
            java.util.Collections.reverse(books);
        }
        JsonArray data = new JsonArray();
        for (int i = skip; i < Math.min(books.size(), skip + limit); i++) {
            data.add(bookJson(books.get(i), user));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** GET books/description/{webUrl}: sample chapters and the price, marked isPurchased for the user. */
    private JsonObject bookDescription(Request request) throws HttpError {
        JsonObject user = request.user();
        for (JsonElement element : store.section("ebooks")) {
            JsonObject book = element.getAsJsonObject();
            if (string(book, "webUrl").equals(request.pathParam("webUrl"))) {
                JsonObject description = new JsonObject();
                description.addProperty("_id", string(book, "id"));
                description.addProperty("title", string(book, "title"));
                description.add("sampleSectionIds", book.get("sampleSectionIds").deepCopy());
                JsonObject assets = new JsonObject();
                JsonArray eBooks = book.getAsJsonObject("assets").getAsJsonArray("eBooks").deepCopy();
                for (JsonElement asset : eBooks) {
                    asset.getAsJsonObject().addProperty("isPurchased", purchased(book, user));
                }
                assets.add("eBooks", eBooks);
                description.add("assets", assets);
                JsonArray data = new JsonArray();
                data.add(description);
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                return reply;
            }
        }
        throw new HttpError(404, "No such book.");
    }

    /** GET books/{id}/toc: {"chapterIds", "toc"}. */
    private JsonObject bookToc(Request request) throws HttpError {
        request.user();
        JsonObject book = book(request.pathParam("bookId"));
        JsonObject reply = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : book.getAsJsonObject("chapters").keySet()) {
            ids.add(id);
        }
        reply.add("chapterIds", ids);
        reply.add("toc", book.get("toc").deepCopy());
        return reply;
    }

    /** GET books/{id}/chapters/{cid}: {"content"} for a buyer, or for a sample chapter; else 403. */
    private JsonObject bookChapter(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject book = book(request.pathParam("bookId"));
        String chapterId = request.pathParam("chapterId");
        if (!purchased(book, user) && !contains(book.getAsJsonArray("sampleSectionIds"), chapterId)) {
            throw new HttpError(403, "Buy this book to read this chapter.");
        }
        JsonObject chapters = book.getAsJsonObject("chapters");
        if (!chapters.has(chapterId)) {
            throw new HttpError(404, "No such chapter.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("content", chapters.get(chapterId).getAsString());
        return reply;
    }

    /**
     * GET v3/offline/book/{id}/download (authToken, deviceId): the book file for a buyer. A PDF
     * book is its PDF; any other is a zip of toc.json and one <chapter id>.html per chapter.
     */
    private Response bookFile(Request request) throws Exception {
        JsonObject user = request.linkUser();
        JsonObject book = book(request.pathParam("bookId"));
        if (!purchased(book, user)) {
            throw new HttpError(403, "Buy this book to download it.");
        }
        if (string(book, "type").equals("pdf")) {
            return Response.file("application/pdf", pdf(string(book, "title"), book.get("pages").getAsInt()));
        }
        Map<String, byte[]> entries = new HashMap<>();
        entries.put("toc.json", book.get("toc").toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, JsonElement> chapter : book.getAsJsonObject("chapters").entrySet()) {
            entries.put(chapter.getKey() + ".html", chapter.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return Response.file("application/octet-stream", zip(entries));
    }

    /**
     * POST offline/bookId/{id}/downloaded (deviceId, model): records the device in the user's
     * downloadedBooks; 403 without a purchase, 412 past downloadsPerBook devices.
     */
    private JsonObject bookDownloaded(Request request) throws HttpError {
        JsonObject user = request.user();
        String bookId = request.pathParam("bookId");
        if (!purchased(book(bookId), user)) {
            throw new HttpError(403, "Buy this book to download it.");
        }
        String deviceId = request.required("deviceId");
        synchronized (store) {
            JsonArray devices = record(user, "downloadedBooks", "bookId", bookId).getAsJsonArray("deviceIds");
            if (!contains(devices, deviceId)) {
                if (devices.size() >= limit("downloadsPerBook")) {
                    throw new HttpError(412, "You have reached the device limit for this book.");
                }
                devices.add(deviceId);
            }
            return downloads(user, "downloadedBooks");
        }
    }

    /**
     * POST bs/users/addBook (bookId): adds the book to the caller's library (its "purchasedBy", which
     * every book path reads). A paid book only when a paid transaction of the caller ("purchases")
     * holds it (else 402), as bs/users/addCourse does for courses.
     */
    private JsonObject addBook(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject book = book(request.required("bookId"));
        String userId = string(user, "userId");
        synchronized (store) {
            if (!purchased(book, user)) {
                if (paid(book) && store.purchasedItem(userId, string(book, "id")) == null) {
                    throw new HttpError(402, "Buy this book to add it to your library.");
                }
                if (!book.has("purchasedBy")) {
                    book.add("purchasedBy", new JsonArray());
                }
                book.getAsJsonArray("purchasedBy").add(userId);
            }
        }
        JsonObject reply = new JsonObject();
        // The order id is always "free_" plus 12 random hex digits, even when the book was already
        // in the library or was paid for.
        reply.addProperty("ORDERID", "free_" + store.randomHex(6));
        reply.addProperty("message", "Added to your library");
        return reply;
    }

    private static boolean paid(JsonObject book) {
        for (JsonElement asset : book.getAsJsonObject("assets").getAsJsonArray("eBooks")) {
            if (Double.parseDouble(string(asset.getAsJsonObject(), "price")) > 0) {
                return true;
            }
        }
        return false;
    }

    /** POST offline/bookId/{id}/remove (deviceId): takes the device off the book's record. */
    private JsonObject bookRemoved(Request request) throws HttpError {
        JsonObject user = request.user();
        synchronized (store) {
            forgetDevice(user, "downloadedBooks", "bookId", request.pathParam("bookId"), request.required("deviceId"));
            return downloads(user, "downloadedBooks");
        }
    }

    // ── Bookmarks ────────────────────────────────────────────────────────────

    private static JsonObject date(String iso) {
        JsonObject date = new JsonObject();
        date.addProperty("$date", iso);
        return date;
    }

    private static JsonObject data(JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.add("data", items);
        return reply;
    }

    /** GET activities/bookmarks/{bookId} (limit, skip): the user's bookmarks in the book. */
    private JsonObject bookBookmarks(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonArray items = new JsonArray();
        for (JsonElement element : store.section("ebookBookmarks")) {
            JsonObject mark = element.getAsJsonObject();
            if (string(mark, "userId").equals(string(user, "userId")) && string(mark, "bookId").equals(request.pathParam("bookId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("_id", string(mark, "_id"));
                item.addProperty("documentId", string(mark, "documentId"));
                item.addProperty("selected-text", string(mark, "selectedText"));
                item.add("createdDate", date(string(mark, "createdDate")));
                items.add(item);
            }
        }
        return data(items);
    }

    /** GET activities/bookmarks?type=pdf: the user's bookmarks in PDF books, with the book. */
    private JsonObject pdfBookmarks(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonArray items = new JsonArray();
        for (JsonElement element : store.section("ebookBookmarks")) {
            JsonObject mark = element.getAsJsonObject();
            if (!string(mark, "userId").equals(string(user, "userId"))) {
                continue;
            }
            JsonObject book = book(string(mark, "bookId"));
            if (string(book, "type").equals("pdf")) {
                JsonObject item = new JsonObject();
                item.addProperty("_id", string(mark, "_id"));
                item.addProperty("documentId", string(mark, "documentId"));
                item.addProperty("bookId", string(book, "id"));
                item.addProperty("bookTitle", string(book, "title"));
                item.addProperty("selected-text", string(mark, "selectedText"));
                item.add("createdDate", date(string(mark, "createdDate")));
                items.add(item);
            }
        }
        return data(items);
    }

    /** GET bookmark/assessment/questions: the user's bookmarked quiz questions ("questionBookmarks"). */
    private JsonObject questionBookmarks(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonArray items = new JsonArray();
        for (JsonElement element : store.section("questionBookmarks")) {
            JsonObject mark = element.getAsJsonObject();
            if (string(mark, "userId").equals(string(user, "userId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("_id", string(mark, "_id"));
                item.addProperty("courseId", string(mark, "courseId"));
                item.addProperty("assessmentTitle", string(mark, "assessmentTitle"));
                item.addProperty("questionText", string(mark, "questionText"));
                item.add("createdDate", date(string(mark, "createdDate")));
                items.add(item);
            }
        }
        return data(items);
    }

    // ── Live class notes ─────────────────────────────────────────────────────

    private JsonObject notes(String videoId) throws HttpError {
        JsonObject notes = store.find("liveClassNotes", "videoId", videoId);
        if (notes == null) {
            throw new HttpError(404, "This recording has no notes.");
        }
        return notes;
    }

    /** POST videos/{v}/recording/notes/download/url/get (isWebinar): {"pdfUrl"} of the notes archive. */
    private JsonObject notesLink(Request request) throws HttpError {
        request.user();
        String videoId = request.pathParam("videoId");
        notes(videoId);
        JsonObject reply = new JsonObject();
        reply.addProperty("pdfUrl", "https://" + request.host() + BASE + "videos/" + videoId + "/recording/notes/file");
        return reply;
    }

    /** GET videos/{v}/recording/notes/file: the notes archive, a zip holding notes.pdf. */
    private Response notesFile(Request request) throws Exception {
        JsonObject notes = notes(request.pathParam("videoId"));
        Map<String, byte[]> entries = new HashMap<>();
        entries.put("notes.pdf", pdf(string(notes, "title"), 1));
        return Response.file("application/zip", zip(entries));
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private int limit(String setting) {
        String value = store.orgSetting(setting);
        return value.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(value);
    }

    /** The user's record of the course or book in the list (created, with no devices, when absent). */
    private static JsonObject record(JsonObject user, String list, String idField, String id) {
        if (!user.has(list)) {
            user.add(list, new JsonArray());
        }
        for (JsonElement element : user.getAsJsonArray(list)) {
            if (string(element.getAsJsonObject(), idField).equals(id)) {
                return element.getAsJsonObject();
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty(idField, id);
        record.add("deviceIds", new JsonArray());
        if (idField.equals("courseId")) {
            record.add("items", new JsonArray());
        }
        user.getAsJsonArray(list).add(record);
        return record;
    }

    /** Removes the device from the record; a record left with no device is dropped. */
    private static void forgetDevice(JsonObject user, String list, String idField, String id, String deviceId) {
        if (!user.has(list)) {
            return;
        }
        JsonArray records = user.getAsJsonArray(list);
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i).getAsJsonObject();
            if (string(record, idField).equals(id)) {
                JsonArray devices = record.getAsJsonArray("deviceIds");
                for (int d = devices.size() - 1; d >= 0; d--) {
                    if (devices.get(d).getAsString().equals(deviceId)) {
                        devices.remove(d);
                    }
                }
                if (devices.isEmpty()) {
                    records.remove(i);
                }
                return;
            }
        }
    }

    /** {"<list>": the user's records}, the reply of the registration paths. */
    private static JsonObject downloads(JsonObject user, String list) {
        JsonObject reply = new JsonObject();
        reply.add(list, user.has(list) ? user.getAsJsonArray(list).deepCopy() : new JsonArray());
        return reply;
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A PDF of the given pages, each showing the title and its page number. */
    static byte[] pdf(String title, int pages) {
        // Object numbers are fixed: 1 is the catalog, 2 the page tree, 3 the font, and page i uses
        // objects 4+2i (page) and 5+2i (content stream). For example, with pages = 2 the page tree
        // lists "4 0 R 6 0 R ", and the contents are objects 5 and 7.
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        // Characters outside this set are dropped, so the title cannot break the literal string in
        // the content stream. It also keeps the text ASCII, which the US_ASCII encoding at the end
        // needs.
        String text = title.replaceAll("[^A-Za-z0-9 .,:-]", "");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents " + (5 + 2 * i)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            String stream = "BT /F1 14 Tf 20 360 Td (" + text + " - page " + (i + 1) + ") Tj ET";
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // These byte offsets feed the xref table. They equal character counts only because all
            // the text is ASCII.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
