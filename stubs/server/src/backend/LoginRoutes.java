package backend;

import static backend.DataStore.normalisePhone;
import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend replacement for the app's server: sign-in, OTP (phone and email), sign-up, email and
 * phone verification, password reset, the user's profile, and the single sign-on page whose
 * redirect carries the token that "login" with group SSOTOKEN accepts. Codes are made here, sent
 * through the store's outbox (printed to the log) and checked against what the app sends back.
 */
public class LoginRoutes implements Routes {

    /** Profile fields a caller cannot set directly. */
    private static final Set<String> PROTECTED = Set.of("userId", "_id", "organisation_id", "email",
            "password", "otp", "phone", "phoneVerified", "emailVerified", "role", "loginType", "membership",
            "chatMember", "chatAdmin");

    private static final int PHONE_CODE_DIGITS = 4;
    private static final int EMAIL_CODE_DIGITS = 5;

    private DataStore store;

    /** SSO token -> user id; a token stays good for signing in again (AddItemTask reuses it). */
    private final Map<String, String> ssoTokens = new HashMap<>();

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        router.post(BASE + "login", this::login);
        router.get(BASE + "webhook/user/validate/send/otp", this::validateUserAndSendOtp);
        router.post(BASE + "webhook/login/otp/validate", this::validateLoginOtp);
        router.post(BASE + "v2/signup/mobile/sendotp", this::sendSignUpPhoneOtp);
        router.post(BASE + "users", this::signUp);
        router.post(BASE + "users/sendEmailOtp", this::sendEmailOtp);
        router.post(BASE + "users/verifyEmailOtp", this::verifyEmailOtp);
        router.post(BASE + "users/emailVerify/sendEmail", this::sendVerificationEmail);
        router.post(BASE + "users/emailVerify/verifyCode", this::verifyEmailCode);
        router.post(BASE + "users/resetPassword/v2", this::resetPassword);
        router.get(BASE + "user/getById", request -> store.profile(request.user()));
        router.get(BASE + "user/get", this::getUserByEmail);
        router.post(BASE + "users/{user_id}/profile", this::updateProfile);
        router.get("/json", this::ipInfo);
        router.get("/sso/login", request -> ssoPage(request.param("returnurl"), ""));
        router.post("/sso/login", this::ssoSignIn);
    }

    // ── login ────────────────────────────────────────────────────────────────

    /** POST login: email+password (no group), a phone sign-in code (group "otp"), an SSO token (group "SSOTOKEN"). */
    private Object login(Request request) throws HttpError {
        String group = request.param("group") == null ? "" : request.param("group");
        switch (group) {
            case "":
                return passwordLogin(request);
            case "otp":
                return sendLoginOtp(request);
            case "SSOTOKEN":
                return ssoTokenLogin(request);
            default:
                // Google/Facebook tokens can only be checked by their provider, which is not here.
                throw new HttpError(401, "Could not verify your " + group + " sign-in. Please use another way to sign in.");
        }
    }

    private JsonObject passwordLogin(Request request) throws HttpError {
        JsonObject user = store.userByEmail(request.required("email"));
        String password = request.param("password") == null ? "" : request.param("password");
        if (user == null) {
            throw new HttpError(401, "Incorrect email or password");
        }
        String stored = string(user, "password");
        if (stored.isEmpty()) {
            String type = string(user, "loginType");
            throw new HttpError(403, "emailOtp".equals(type)
                    ? "This account has no password. Please sign in with the OTP sent to your email."
                    : "This account has no password. Please sign in with " + type + ".", 100, type);
        }
        if (!stored.equals(password)) {
            throw new HttpError(401, "Incorrect email or password");
        }
        return loginReply(user);
    }

    private JsonObject ssoTokenLogin(Request request) throws HttpError {
        String userId = ssoTokens.get(request.required("email"));
        JsonObject user = userId == null ? null : store.userById(userId);
        if (user == null) {
            throw new HttpError(401, "Your single sign-on has expired. Please sign in again.");
        }
        return loginReply(user);
    }

    /** A new session for the user, with the fields the app reads after any kind of sign-in. */
    private JsonObject loginReply(JsonObject user) {
        String token = store.newSession(user);
        JsonObject reply = new JsonObject();
        reply.addProperty("_id", store.organisationId());
        reply.addProperty("userId", string(user, "userId"));
        reply.addProperty("authToken", token);
        reply.addProperty("sessionId", token);
        reply.addProperty("microserviceAuthToken", token);
        reply.addProperty("communityToken", token);
        reply.addProperty("email", string(user, "email"));
        reply.addProperty("userEmail", string(user, "email"));
        reply.addProperty("name", (string(user, "fname") + " " + string(user, "lname")).trim());
        reply.addProperty("phone", string(user, "phone"));
        reply.addProperty("userType", string(user, "role"));
        reply.addProperty("spaceId", string(store.organisation(), "spaceId"));
        reply.add("orgSettings", store.organisation().getAsJsonObject("settings").deepCopy());
        reply.addProperty("phoneVerificationPending", "true".equals(store.orgSetting("primaryFieldPhone"))
                && !(user.has("phoneVerified") && user.get("phoneVerified").getAsBoolean()));
        for (String kept : List.of("downloadedCourses", "downloadedBooks", "booksLastReadLocation")) {
            if (user.has(kept)) {
                reply.add(kept, user.get(kept).deepCopy());
            }
        }
        return reply;
    }

    // ── Phone OTP ────────────────────────────────────────────────────────────

    /**
     * The account a phone code is for: the one with this phone (and email, when sent), else the
     * signed-in caller verifying a number no account uses yet.
     */
    private JsonObject accountForPhone(Request request, String phone, List<JsonObject> accounts) throws HttpError {
        String email = request.param("email");
        if (email != null && !email.isBlank()) {
            String wanted = store.normaliseEmail(email);
            for (JsonObject account : accounts) {
                if (string(account, "email").equalsIgnoreCase(wanted)) {
                    return account;
                }
            }
            throw new HttpError(404, "No account with this email uses the phone number " + phone);
        }
        if (accounts.size() == 1) {
            return accounts.get(0);
        }
        if (accounts.size() > 1) {
            throw new HttpError(409, "Several accounts use this phone number. Please choose the email to sign in with.");
        }
        JsonObject caller = request.userOrNull();
        if (caller == null) {
            throw new HttpError(404, "No account is registered with the phone number " + phone);
        }
        return caller;
    }

    private void sendPhoneCode(String phone, JsonObject data) {
        store.issueCode("phone:" + phone, PHONE_CODE_DIGITS, data, phone,
                "{code} is your " + string(store.organisation(), "name") + " verification code.");
    }

    private static JsonObject status(boolean status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /**
     * GET webhook/user/validate/send/otp: the accounts using the phone; a code when it is one account and
     * the caller is signed in (verifying a phone). Signing in, the app asks for its code through POST login.
     */
    private Object validateUserAndSendOtp(Request request) throws HttpError {
        String phone = normalisePhone(request.required("phone"));
        List<JsonObject> accounts = store.usersByPhone(phone);
        JsonArray emails = new JsonArray();
        if (accounts.size() > 1) {
            for (JsonObject account : accounts) {
                emails.add(string(account, "email"));
            }
            JsonObject reply = status(true, "Several accounts use this phone number");
            reply.addProperty("singleAccount", false);
            reply.add("emails", emails);
            return reply;
        }
        JsonObject user = accountForPhone(request, phone, accounts);
        JsonObject data = new JsonObject();
        data.addProperty("userId", string(user, "userId"));
        if (request.userOrNull() != null) {
            sendPhoneCode(phone, data);
        }
        emails.add(string(user, "email"));
        JsonObject reply = status(true, "OTP sent to " + phone);
        reply.addProperty("singleAccount", true);
        reply.add("emails", emails);
        return reply;
    }

    /**
     * POST login, group "otp": sends a sign-in code for the phone's account (or the one with the given email).
     * A signed-in caller got its code from validate/send/otp.
     */
    private Object sendLoginOtp(Request request) throws HttpError {
        String phone = normalisePhone(request.required("phone"));
        JsonObject user = accountForPhone(request, phone, store.usersByPhone(phone));
        JsonObject data = new JsonObject();
        data.addProperty("userId", string(user, "userId"));
        if (request.userOrNull() == null) {
            sendPhoneCode(phone, data);
        }
        return status(true, "OTP sent to " + phone);
    }

    /** POST webhook/login/otp/validate: checks the phone's code and signs its account in. */
    private Object validateLoginOtp(Request request) throws HttpError {
        String phone = normalisePhone(request.required("phone"));
        JsonObject pending = store.pendingCode("phone:" + phone);
        if (pending != null && !pending.has("userId")) {
            throw new HttpError(404, "No account uses the phone number " + phone + ". Please sign up.");
        }
        JsonObject data = store.checkCode("phone:" + phone, request.required("otp"));
        JsonObject user = store.userById(string(data, "userId"));
        if (user == null) {
            throw new HttpError(404, "No account uses the phone number " + phone + ". Please sign up.");
        }
        user.addProperty("phone", phone);
        user.addProperty("phoneVerified", true);
        JsonObject reply = loginReply(user);
        reply.addProperty("status", true);
        reply.addProperty("message", "OTP verified");
        return reply;
    }

    /** POST v2/signup/mobile/sendotp: a code to the phone for sign-up (its email must be new) or the caller's verification. */
    private Object sendSignUpPhoneOtp(Request request) throws HttpError {
        String phone = normalisePhone(request.required("phone"));
        JsonObject data = new JsonObject();
        String email = request.param("email");
        if (email != null && !email.isBlank()) {
            if (store.userByEmail(email) != null) {
                throw new HttpError(409, "An account with this email already exists. Please sign in.");
            }
        }
        JsonObject caller = request.userOrNull();
        if (caller != null) {
            data.addProperty("userId", string(caller, "userId"));
        }
        sendPhoneCode(phone, data);
        return status(true, "OTP sent to " + phone);
    }

    // ── Sign-up ──────────────────────────────────────────────────────────────

    /** Copies the fields a caller may set (all but PROTECTED) from one user object to another. */
    private static void copyProfileFields(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            if (!PROTECTED.contains(field.getKey())) {
                to.add(field.getKey(), field.getValue().deepCopy());
            }
        }
    }

    /** POST users: creates the account in "user" (its phone code checked when it carries one). */
    private Object signUp(Request request) throws HttpError {
        JsonObject given = request.jsonParam("user");
        String email = store.normaliseEmail(string(given, "email"));
        if (email.isEmpty()) {
            throw new HttpError(400, "Please enter your email");
        }
        if (store.userByEmail(email) != null) {
            throw new HttpError(409, "An account with this email already exists. Please sign in.");
        }
        String phone = normalisePhone(string(given, "phone"));
        boolean phoneVerified = false;
        if (!phone.isEmpty() && !string(given, "otp").isEmpty()) {
            store.checkCode("phone:" + phone, string(given, "otp"));
            phoneVerified = true;
        }
        String password = string(given, "password");
        JsonObject user = new JsonObject();
        copyProfileFields(given, user);
        user.addProperty("email", email);
        user.addProperty("password", password.isEmpty() ? null : password);
        user.addProperty("phone", phone);
        user.addProperty("phoneVerified", phoneVerified);
        user.addProperty("emailVerified", false);
        user.addProperty("role", "learner");
        user.addProperty("loginType", password.isEmpty() ? "otp" : "password");
        store.addUser(user);
        if (!"false".equals(request.param("SendEmail"))) {
            store.send(email, "Welcome to " + string(store.organisation(), "name") + ", " + string(user, "fname") + "!");
        }
        JsonObject reply = store.profile(user);
        reply.addProperty("status", true);
        return reply;
    }

    // ── Email OTP ────────────────────────────────────────────────────────────

    /** POST users/sendEmailOtp: a code to the email, for sign-in ("signin": the account must exist) or sign-up. */
    private Object sendEmailOtp(Request request) throws HttpError {
        String email = store.normaliseEmail(request.required("email"));
        JsonObject reply = new JsonObject();
        if (store.userByEmail(email) == null && "signin".equals(request.param("type"))) {
            reply.addProperty("response", false);
            reply.addProperty("message", "No account is registered with this email. Please sign up.");
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", request.param("name") == null ? "" : request.param("name"));
        data.add("userData", request.jsonParam("userData"));
        store.issueCode("email:" + email, EMAIL_CODE_DIGITS, data, email,
                "{code} is your " + string(store.organisation(), "name") + " sign-in code.");
        reply.addProperty("response", true);
        reply.addProperty("message", "OTP sent to " + email);
        return reply;
    }

    /** POST users/verifyEmailOtp: checks the email's code, creates the account when new, signs it in. */
    private Object verifyEmailOtp(Request request) throws HttpError {
        String email = store.normaliseEmail(request.required("email"));
        JsonObject data = store.checkCode("email:" + email, request.required("code"));
        JsonObject user = store.userByEmail(email);
        if (user == null) {
            user = new JsonObject();
            copyProfileFields(data.getAsJsonObject("userData"), user);
            copyProfileFields(request.jsonParam("user"), user);
            if (string(user, "fname").isEmpty()) {
                user.addProperty("fname", string(data, "name"));
            }
            user.addProperty("email", email);
            user.add("password", null);
            user.addProperty("phone", "");
            user.addProperty("phoneVerified", false);
            user.addProperty("role", "learner");
            user.addProperty("loginType", "emailOtp");
            store.addUser(user);
        }
        user.addProperty("emailVerified", true);
        JsonObject reply = loginReply(user);
        reply.addProperty("success", true);
        return reply;
    }

    // ── Email verification, password reset ──────────────────────────────────

    /** POST users/emailVerify/sendEmail: a code to the email the signed-in user wants to verify. */
    private Object sendVerificationEmail(Request request) throws HttpError {
        JsonObject user = request.user();
        String email = store.normaliseEmail(request.required("email"));
        JsonObject owner = store.userByEmail(email);
        if (owner != null && owner != user) {
            throw new HttpError(409, "This email is used by another account");
        }
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        store.issueCode("verify-email:" + string(user, "userId"), EMAIL_CODE_DIGITS, data, email,
                "{code} is your email verification code.");
        return status(true, "A verification code has been sent to " + email);
    }

    /** POST users/emailVerify/verifyCode: checks the code and marks that email verified. */
    private Object verifyEmailCode(Request request) throws HttpError {
        JsonObject user = request.user();
        JsonObject data = store.checkCode("verify-email:" + string(user, "userId"), request.required("code"));
        user.addProperty("email", string(data, "email"));
        user.addProperty("emailVerified", true);
        return status(true, "Your email has been verified");
    }

    /** POST users/resetPassword/v2: sends a reset code to the account's email. */
    private Object resetPassword(Request request) throws HttpError {
        JsonObject user = store.userByEmail(request.required("email"));
        if (user == null) {
            throw new HttpError(404, "No account is registered with this email");
        }
        String email = string(user, "email");
        store.issueCode("reset:" + string(user, "userId"), 8, null, email,
                "Use the code {code} to set a new password for your account.");
        return status(true, "We have sent the instructions to reset your password to " + email);
    }

    // ── Profile ──────────────────────────────────────────────────────────────

    /** GET /user/get: the signed-in user's profile, asked for by its email. */
    private Object getUserByEmail(Request request) throws HttpError {
        JsonObject user = request.user();
        if (!string(user, "email").equalsIgnoreCase(store.normaliseEmail(request.required("email")))) {
            throw new HttpError(403, "You can only read your own profile");
        }
        return store.profile(user);
    }

    /**
     * POST users/{user_id}/profile: stores the fields of "userData". A phone with "otp" is checked
     * and then verified; a new phone without one is stored unverified.
     */
    private Object updateProfile(Request request) throws HttpError {
        JsonObject user = request.user();
        if (!string(user, "userId").equals(request.pathParam("user_id"))) {
            throw new HttpError(403, "You can only change your own profile");
        }
        JsonObject given = request.jsonParam("userData");
        String phone = normalisePhone(string(given, "phone"));
        if (!phone.isEmpty()) {
            if (!string(given, "otp").isEmpty()) {
                store.checkCode("phone:" + phone, string(given, "otp"));
                user.addProperty("phoneVerified", true);
            } else if (!phone.equals(normalisePhone(string(user, "phone")))) {
                user.addProperty("phoneVerified", false);
            }
            user.addProperty("phone", phone);
        }
        copyProfileFields(given, user);
        return status(true, "Profile updated");
    }

    /** GET /json: the caller's address, as an IP-information service answers it. */
    private Object ipInfo(Request request) {
        JsonObject reply = new JsonObject();
        // Only the ip field is filled in. A real IP-information service's JSON reply also carries
        // location fields such as city, region and country, and those are absent here.
        reply.addProperty("ip", request.remoteAddress());
        return reply;
    }

    // ── Single sign-on page ──────────────────────────────────────────────────

    private Response ssoPage(String returnUrl, String error) {
        String page = "<!DOCTYPE html><html><body><h1>" + escape(string(store.organisation(), "name")) + "</h1>"
                + (error.isEmpty() ? "" : "<p>" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"/sso/login\">"
                + "<input type=\"hidden\" name=\"returnurl\" value=\"" + escape(returnUrl == null ? "" : returnUrl) + "\">"
                + "<input name=\"email\" type=\"email\" placeholder=\"Email\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        return Response.html(error.isEmpty() ? 200 : 401, page);
    }

    /**
     * POST /sso/login: checks email and password, then redirects to returnurl with ?ssoToken=<token>,
     * setting the provider's session cookie for this sign-in on its own host.
     */
    private Response ssoSignIn(Request request) throws HttpError {
        String returnUrl = request.required("returnurl");
        JsonObject user = store.userByEmail(request.param("email"));
        String password = request.param("password") == null ? "" : request.param("password");
        if (user == null || string(user, "password").isEmpty() || !string(user, "password").equals(password)) {
            return ssoPage(returnUrl, "Incorrect email or password");
        }
        String token = store.randomHex(24);
        ssoTokens.put(token, string(user, "userId"));
        Response redirect = Response.redirect(returnUrl + (returnUrl.contains("?") ? "&" : "?") + "ssoToken="
                + URLEncoder.encode(token, StandardCharsets.UTF_8));
        redirect.headers().put("Set-Cookie", "sso_session=" + store.randomHex(24) + "; Path=/; Secure; HttpOnly");
        return redirect;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
