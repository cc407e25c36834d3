package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for the app's server: its data, in memory. Seeded from data.json (on the
 * class path, from stubs/server/data): "organisation", "users" and one top-level section per area
 * ("courses", "assessments", ...), which routes classes read with section() and change in place.
 * Sessions, one-time codes and the outbox (the mail and SMS the server would send) live here too.
 */
public class DataStore {

    private static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000;

    /** A mail or SMS the server sent; it is printed to the log, since none can really be sent. */
    public record Message(String to, String text) {
    }

    private record Code(String value, long expiresAt, JsonObject data) {
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<Message> outbox = new ArrayList<>();

    private DataStore(JsonObject data) {
        this.data = data;
    }

    static DataStore load() throws IOException {
        try (InputStream in = DataStore.class.getResourceAsStream("/data.json")) {
            if (in == null) {
                throw new IOException("data.json is not on the class path");
            }
            return new DataStore(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    public synchronized JsonObject organisation() {
        return data.getAsJsonObject("organisation");
    }

    public String organisationId() {
        return organisation().get("_id").getAsString();
    }

    /** A setting or feature flag of the organisation's "settings" as a string; "" when it is not set. */
    public String orgSetting(String name) {
        JsonElement value = organisation().getAsJsonObject("settings").get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A top-level array of the data file ("courses", "purchases", ...); created empty when absent. */
    public synchronized JsonArray section(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first record of the section whose field has this value; null when there is none. */
    public synchronized JsonObject find(String section, String field, String value) {
        for (JsonElement element : section(section)) {
            if (string(element.getAsJsonObject(), field).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ── Users ────────────────────────────────────────────────────────────────

    public synchronized JsonArray users() {
        return section("users");
    }

    public synchronized JsonObject userById(String userId) {
        for (JsonElement user : users()) {
            if (user.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user with this email; the app may send it as "<organisation id>-<email>". */
    public synchronized JsonObject userByEmail(String email) {
        String wanted = normaliseEmail(email);
        for (JsonElement user : users()) {
            if (wanted.equals(string(user.getAsJsonObject(), "email").toLowerCase())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Every user whose phone is this number. */
    public synchronized List<JsonObject> usersByPhone(String phone) {
        List<JsonObject> found = new ArrayList<>();
        String wanted = normalisePhone(phone);
        for (JsonElement user : users()) {
            String userPhone = string(user.getAsJsonObject(), "phone");
            if (!userPhone.isEmpty() && normalisePhone(userPhone).equals(wanted)) {
                found.add(user.getAsJsonObject());
            }
        }
        return found;
    }

    public synchronized JsonObject addUser(JsonObject user) {
        user.addProperty("userId", newId());
        users().add(user);
        return user;
    }

    /** The email without the "<organisation id>-" prefix the app puts before it, lower-cased. */
    public String normaliseEmail(String email) {
        String value = email == null ? "" : email.trim();
        String prefix = organisationId() + "-";
        if (value.regionMatches(true, 0, prefix, 0, prefix.length())) {
            value = value.substring(prefix.length());
        }
        return value.toLowerCase();
    }

    public static String normalisePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9+]", "");
    }

    /** The user as the app receives it: the stored record without its password. */
    public synchronized JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        profile.addProperty("_id", string(user, "userId"));
        profile.addProperty("organisation_id", organisationId());
        return profile;
    }

    public static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The user's full name; "" for an unknown user. */
    public synchronized String userName(String userId) {
        JsonObject user = userById(userId);
        return user == null ? "" : (string(user, "fname") + " " + string(user, "lname")).trim();
    }

    /** The item with this id of a paid transaction of the user ("purchases"); null when none holds it. */
    public synchronized JsonObject purchasedItem(String userId, String itemId) {
        for (JsonElement element : section("purchases")) {
            JsonObject transaction = element.getAsJsonObject();
            if (!string(transaction, "userId").equals(userId) || !transaction.has("items")) {
                continue;
            }
            for (JsonElement item : transaction.getAsJsonArray("items")) {
                if (string(item.getAsJsonObject(), "id").equals(itemId)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ── Sessions ─────────────────────────────────────────────────────────────

    /** Issues a new random session token for the user. */
    public synchronized String newSession(JsonObject user) {
        String token = randomHex(32);
        sessions.put(token, string(user, "userId"));
        return token;
    }

    /** The user whose live session this token is; null otherwise. */
    public synchronized JsonObject userForToken(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : userById(userId);
    }

    // ── One-time codes and the outbox ────────────────────────────────────────

    /**
     * Makes a random numeric code of the given length for the key (such as "phone:+91..."),
     * replacing any earlier one, keeps the data with it, and sends it to the address by the outbox.
     */
    public synchronized String issueCode(String key, int digits, JsonObject data, String to, String text) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(key, new Code(code.toString(), System.currentTimeMillis() + CODE_LIFETIME_MILLIS,
                data == null ? new JsonObject() : data));
        send(to, text.replace("{code}", code));
        return code.toString();
    }

    /** The data kept with the key's code when the value matches it (the code is then used up); else 400. */
    public synchronized JsonObject checkCode(String key, String value) throws HttpError {
        Code code = codes.get(key);
        if (code == null || value == null || !code.value.equals(value.trim())) {
            throw new HttpError(400, "Invalid OTP");
        }
        if (System.currentTimeMillis() > code.expiresAt) {
            codes.remove(key);
            throw new HttpError(400, "The OTP has expired. Please request a new one.");
        }
        codes.remove(key);
        return code.data;
    }

    /** The data kept with the key's live code, without using it up; null when there is none. */
    public synchronized JsonObject pendingCode(String key) {
        Code code = codes.get(key);
        return code == null || System.currentTimeMillis() > code.expiresAt ? null : code.data;
    }

    public synchronized void send(String to, String text) {
        outbox.add(new Message(to, text));
        System.out.println("[backend] message to " + to + ": " + text);
    }

    public synchronized List<Message> outbox() {
        return Collections.unmodifiableList(new ArrayList<>(outbox));
    }

    /** The text of the last message sent to this address; null when none was. */
    public synchronized String lastMessageTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to().equals(to)) {
                return outbox.get(i).text();
            }
        }
        return null;
    }

    // ── Ids ──────────────────────────────────────────────────────────────────

    /** A new random id in the form of the seeded ones (24 hex digits). */
    public String newId() {
        return randomHex(12);
    }

    public synchronized String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
