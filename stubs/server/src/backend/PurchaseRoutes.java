package backend;

import static backend.DataStore.string;
import static backend.Router.BASE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend replacement for the app's server: purchases. The caller's transactions ("purchases"),
 * subscriptions ("subscriptions": list, cancel at the end of the cycle, revoke the cancellation)
 * and wishlist ("wishlist", resolved against "priceList"); the checkout: an
 * order made from items of "priceList" (or a membership plan of "memberships"), the promo codes
 * of "promoCodes" that apply to it and the best of them, and the order's end: verified (it is
 * then kept as a transaction, a recurring item as a subscription, and a membership plan on its user
 * as "membership" {expiry} with "chatMember") or cancelled. Orders live
 * in "orders". A course counts as bought only by a paid transaction here.
 */
public class PurchaseRoutes implements Routes {

    private DataStore store;

    @Override
    public void register(Router router, DataStore store) {
        this.store = store;
        router.get(BASE + "users/transactions/get", this::transactions);
        router.get(BASE + "user/courses/subscriptions/get", this::subscriptions);
        router.get(BASE + "subscription/remove", request -> setSubscriptionStatus(request, "active", "cancelled"));
        router.get(BASE + "subscription/revoke", request -> setSubscriptionStatus(request, "cancelled", "active"));
        router.get(BASE + "wishlist/get", this::wishlist);
        router.post(BASE + "order/checkout", this::checkout);
        router.get(BASE + "new/checkout/coupon/best/get", this::bestCoupon);
        router.get(BASE + "new/checkout/coupon/applicable/get", this::applicableCoupons);
        router.post(BASE + "new/checkout/coupon/apply", this::applyCoupon);
        router.post(BASE + "order/verify", this::verify);
        router.post(BASE + "order/cancel", this::cancel);
    }

    // ── Transactions, subscriptions, wishlist ────────────────────────────────

    /** GET users/transactions/get: {data: [transaction]} of the caller, newest first; skip, limit. */
    private JsonObject transactions(Request request) throws HttpError {
        String userId = string(request.user(), "userId");
        List<JsonObject> found = ofUser("purchases", userId);
        found.sort(Comparator.comparing((JsonObject t) -> string(t.getAsJsonObject("createdDate"), "$date")).reversed());
        return page(request, found);
    }

    /** GET user/courses/subscriptions/get: {data: [subscription]} of the caller; skip, limit. */
    private JsonObject subscriptions(Request request) throws HttpError {
        return page(request, ofUser("subscriptions", string(request.user(), "userId")));
    }

    /**
     * GET subscription/remove and subscription/revoke: id. Cancels an active subscription at the
     * end of its cycle, or makes a cancelled one active again.
     */
    private JsonObject setSubscriptionStatus(Request request, String from, String to) throws HttpError {
        String userId = string(request.user(), "userId");
        String id = request.required("id");
        synchronized (store) {
            for (JsonElement element : store.section("subscriptions")) {
                JsonObject subscription = element.getAsJsonObject();
                if (string(subscription, "_id").equals(id) && string(subscription, "userId").equals(userId)) {
                    if (!string(subscription, "status").equals(from)) {
                        throw new HttpError(409, "The subscription is " + string(subscription, "status"));
                    }
                    subscription.addProperty("status", to);
                    return status("cancelled".equals(to) ? "The subscription will end on its next billing date"
                            : "The cancellation has been revoked");
                }
            }
        }
        throw new HttpError(404, "No such subscription");
    }

    /** GET wishlist/get: {data: [course]} of the caller's wishlist; skip, limit (country is not used). */
    private JsonObject wishlist(Request request) throws HttpError {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject entry : ofUser("wishlist", string(request.user(), "userId"))) {
            JsonObject course = store.find("priceList", "id", string(entry, "courseId"));
            if (course != null) {
                courses.add(course);
            }
        }
        return page(request, courses);
    }

    // ── Checkout ─────────────────────────────────────────────────────────────

    /**
     * POST order/checkout: orderId (an order made before, e.g. on the web) or items (a JSON array
     * of {id, type}); promocode to apply at once. ORDER: the order with its prices.
     */
    private JsonObject checkout(Request request) throws HttpError {
        JsonObject user = request.userOrNull();
        JsonObject order;
        if (request.param("orderId") != null && !request.param("orderId").isEmpty()) {
            order = order(request.param("orderId"));
        } else {
            order = newOrder(user, JsonParser.parseString(request.required("items")).getAsJsonArray());
        }
        if (user != null && string(order, "userId").isEmpty()) {
            order.addProperty("userId", string(user, "userId"));
        }
        if (request.param("promocode") != null && !request.param("promocode").isEmpty()) {
            applyCode(order, request.param("promocode"));
        }
        return orderReply(order, user);
    }

    private JsonObject newOrder(JsonObject user, JsonArray wanted) throws HttpError {
        JsonArray items = new JsonArray();
        for (JsonElement element : wanted) {
            JsonObject item = pricedItem(string(element.getAsJsonObject(), "id"));
            if (item == null) {
                throw new HttpError(404, "This item is not for sale");
            }
            items.add(item);
        }
        if (items.isEmpty()) {
            throw new HttpError(400, "The order has no items");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "order_" + store.randomHex(7));
        order.addProperty("userId", user == null ? "" : string(user, "userId"));
        order.addProperty("status", "created");
        order.add("items", items);
        order.addProperty("promocode", "");
        order.addProperty("promoDiscount", 0.0);
        synchronized (store) {
            store.section("orders").add(order);
        }
        return order;
    }

    /**
     * An item for sale: from "priceList", else a plan of a
     * membership in "memberships" (recurring).
     */
    private JsonObject pricedItem(String id) {
        JsonObject listed = store.find("priceList", "id", id);
        if (listed != null) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("type", string(listed, "productType"));
            item.addProperty("title", string(listed, "title"));
            item.addProperty("price", listed.get("price").getAsDouble());
            item.addProperty("mrp", listed.has("mrp") ? listed.get("mrp").getAsDouble() : listed.get("price").getAsDouble());
            item.addProperty("googlePlayPrice", listed.has("googlePlayPrice") ? listed.get("googlePlayPrice").getAsDouble() : 0.0);
            item.addProperty("recurring", listed.has("recurring") && listed.get("recurring").getAsBoolean());
            item.addProperty("planName", string(listed, "planName"));
            return item;
        }
        synchronized (store) {
            for (JsonElement membership : store.section("memberships")) {
                JsonArray plans = membership.getAsJsonObject().getAsJsonArray("subscriptions");
                for (int i = 0; plans != null && i < plans.size(); i++) {
                    JsonObject plan = plans.get(i).getAsJsonObject();
                    if (string(plan, "id").equals(id)) {
                        double amount = plan.has("subscriptionDiscountedAmount") && plan.get("subscriptionDiscountedAmount").getAsDouble() > 0
                                ? plan.get("subscriptionDiscountedAmount").getAsDouble() : plan.get("subscriptionAmount").getAsDouble();
                        JsonObject item = new JsonObject();
                        item.addProperty("id", id);
                        item.addProperty("type", "membership");
                        item.addProperty("title", string(membership.getAsJsonObject(), "title"));
                        item.addProperty("price", amount);
                        item.addProperty("mrp", plan.get("subscriptionAmount").getAsDouble());
                        item.addProperty("googlePlayPrice", 0.0);
                        item.addProperty("recurring", true);
                        item.addProperty("planName", string(plan, "subscriptionRecurPeriod"));
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private JsonObject order(String orderId) throws HttpError {
        JsonObject order = store.find("orders", "orderId", orderId);
        if (order == null) {
            throw new HttpError(404, "No such order");
        }
        if (!string(order, "status").equals("created")) {
            throw new HttpError(409, "The order is " + string(order, "status"));
        }
        return order;
    }

    /** The order as the app reads it: items, amounts, gateway, and whether the caller owns an item already. */
    private JsonObject orderReply(JsonObject order, JsonObject user) {
        JsonObject reply = order.deepCopy();
        double subTotal = subTotal(order);
        double googlePlay = 0;
        boolean recurring = false;
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            googlePlay = item.get("googlePlayPrice").getAsDouble() > 0 && googlePlay >= 0
                    ? googlePlay + item.get("googlePlayPrice").getAsDouble() : -1;
            recurring |= item.get("recurring").getAsBoolean();
        }
        double discount = order.get("promoDiscount").getAsDouble();
        String currency = store.orgSetting("currency");
        reply.addProperty("currency", currency);
        reply.addProperty("currencySymbol", store.orgSetting("currencySymbol"));
        reply.addProperty("subTotal", subTotal);
        reply.addProperty("total", round(subTotal - discount));
        reply.addProperty("googleBillingAmount", googlePlay > 0 && discount == 0 ? googlePlay : 0);
        reply.addProperty("paymentGateway", store.orgSetting("paymentGateway").isEmpty() ? "Razorpay" : store.orgSetting("paymentGateway"));
        reply.addProperty("recurring", recurring);
        JsonObject owned = user == null ? null : ownedItem(string(user, "userId"), order);
        reply.addProperty("alreadyEnrolled", owned != null);
        if (owned != null && owned.has("validTill")) {
            reply.addProperty("validTill", owned.get("validTill").getAsLong());
            reply.addProperty("timeRemaining", Math.max(0, (owned.get("validTill").getAsLong() - System.currentTimeMillis()) / 1000));
        }
        return reply;
    }

    /** The paid transaction item of the user for an item of the order; null when the user owns none. */
    private JsonObject ownedItem(String userId, JsonObject order) {
        for (JsonObject transaction : ofUser("purchases", userId)) {
            for (JsonElement bought : transaction.getAsJsonArray("items")) {
                for (JsonElement wanted : order.getAsJsonArray("items")) {
                    boolean expired = bought.getAsJsonObject().has("validTill")
                            && bought.getAsJsonObject().get("validTill").getAsLong() < System.currentTimeMillis();
                    if (!expired && string(bought.getAsJsonObject(), "id").equals(string(wanted.getAsJsonObject(), "id"))) {
                        return bought.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static double subTotal(JsonObject order) {
        double sum = 0;
        for (JsonElement item : order.getAsJsonArray("items")) {
            sum += item.getAsJsonObject().get("price").getAsDouble();
        }
        return round(sum);
    }

    // ── Promo codes ──────────────────────────────────────────────────────────

    /** GET new/checkout/coupon/applicable/get: orderId. {data: [{code, description, discount}]}. */
    private JsonObject applicableCoupons(Request request) throws HttpError {
        JsonObject order = order(request.required("orderId"));
        JsonArray data = new JsonArray();
        for (JsonObject code : applicableCodes(order)) {
            data.add(couponReply(code, order));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** GET new/checkout/coupon/best/get: orderId. {code, description, discount} of the biggest discount; {} when none applies. */
    private JsonObject bestCoupon(Request request) throws HttpError {
        JsonObject order = order(request.required("orderId"));
        JsonObject best = null;
        for (JsonObject code : applicableCodes(order)) {
            if (best == null || discount(code, order) > discount(best, order)) {
                best = code;
            }
        }
        return best == null ? new JsonObject() : couponReply(best, order);
    }

    /** POST new/checkout/coupon/apply: orderId, code. ORDER with the discount; 400 when the code does not apply. */
    private JsonObject applyCoupon(Request request) throws HttpError {
        JsonObject order = order(request.required("orderId"));
        applyCode(order, request.required("code"));
        return orderReply(order, request.userOrNull());
    }

    private void applyCode(JsonObject order, String value) throws HttpError {
        for (JsonObject code : applicableCodes(order)) {
            if (string(code, "code").equalsIgnoreCase(value.trim())) {
                order.addProperty("promocode", string(code, "code"));
                order.addProperty("promoDiscount", discount(code, order));
                return;
            }
        }
        throw new HttpError(400, "This promo code is not valid for your order");
    }

    /** The active codes whose minimum the order meets and whose items (when listed) it holds. */
    private List<JsonObject> applicableCodes(JsonObject order) {
        List<JsonObject> codes = new ArrayList<>();
        synchronized (store) {
            for (JsonElement element : store.section("promoCodes")) {
                JsonObject code = element.getAsJsonObject();
                if (!code.get("active").getAsBoolean()
                        || (code.has("minOrder") && subTotal(order) < code.get("minOrder").getAsDouble())) {
                    continue;
                }
                boolean forItem = !code.has("itemIds");
                for (int i = 0; !forItem && i < code.getAsJsonArray("itemIds").size(); i++) {
                    for (JsonElement item : order.getAsJsonArray("items")) {
                        forItem |= string(item.getAsJsonObject(), "id").equals(code.getAsJsonArray("itemIds").get(i).getAsString());
                    }
                }
                if (forItem) {
                    codes.add(code);
                }
            }
        }
        return codes;
    }

    /** A percentage (up to maxDiscount) or a flat amount off the order, never more than the order. */
    private static double discount(JsonObject code, JsonObject order) {
        double subTotal = subTotal(order);
        double value = code.get("value").getAsDouble();
        double discount = "percent".equals(string(code, "type")) ? subTotal * value / 100 : value;
        if (code.has("maxDiscount")) {
            discount = Math.min(discount, code.get("maxDiscount").getAsDouble());
        }
        return round(Math.min(discount, subTotal));
    }

    private static JsonObject couponReply(JsonObject code, JsonObject order) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", string(code, "code"));
        reply.addProperty("description", string(code, "description"));
        reply.addProperty("discount", discount(code, order));
        return reply;
    }

    // ── The order's end ──────────────────────────────────────────────────────

    /**
     * POST order/verify: orderId, paymentId, gateway, name, email, phone, state. Keeps the paid
     * order as a transaction of its user (and a recurring item as a subscription).
     */
    private JsonObject verify(Request request) throws HttpError {
        JsonObject order = order(request.required("orderId"));
        String paymentId = request.required("paymentId");
        JsonObject user = request.userOrNull();
        if (user == null && request.param("email") != null) {
            user = store.userByEmail(request.param("email"));
        }
        String userId = user != null ? string(user, "userId") : string(order, "userId");
        if (userId.isEmpty()) {
            throw new HttpError(400, "The order has no buyer");
        }
        double total = round(subTotal(order) - order.get("promoDiscount").getAsDouble());
        String now = isoNow();

        JsonObject transaction = new JsonObject();
        transaction.addProperty("userId", userId);
        transaction.addProperty("TXNID", paymentId);
        transaction.addProperty("ORDERID", string(order, "orderId"));
        transaction.addProperty("PAYMENTMODE", request.param("gateway") == null ? "" : request.param("gateway"));
        transaction.addProperty("TXNAMOUNT", amountText(total));
        transaction.addProperty("currencyCode", store.orgSetting("currency"));
        JsonObject created = new JsonObject();
        created.addProperty("$date", now);
        transaction.add("createdDate", created);
        if (!string(order, "promocode").isEmpty()) {
            transaction.addProperty("promocode", string(order, "promocode"));
            transaction.addProperty("promoDiscount", order.get("promoDiscount").getAsDouble());
        }
        transaction.addProperty("pickrrTrackingId", "");
        JsonObject billing = new JsonObject();
        for (String field : new String[]{"name", "email", "phone", "state"}) {
            billing.addProperty(field, request.param(field) == null ? "" : request.param(field));
        }
        transaction.add("billing", billing);
        JsonArray items = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject bought = new JsonObject();
            bought.addProperty("id", string(item, "id"));
            bought.addProperty("type", string(item, "type"));
            bought.addProperty("title", string(item, "title"));
            bought.addProperty("quantity", "1");
            bought.addProperty("price", amountText(item.get("price").getAsDouble()));
            bought.addProperty("discount", round(item.get("mrp").getAsDouble() - item.get("price").getAsDouble()));
            bought.addProperty("mrp", amountText(item.get("mrp").getAsDouble()));
            bought.addProperty("pubProductId", "");
            items.add(bought);
            if (item.get("recurring").getAsBoolean()) {
                addSubscription(userId, item, paymentId, now);
            }
            if ("membership".equals(string(item, "type"))) {
                grantMembership(userId, string(item, "planName").toLowerCase());
            }
        }
        transaction.add("items", items);
        synchronized (store) {
            store.section("purchases").add(transaction);
            order.addProperty("status", "paid");
        }
        JsonObject reply = status("Payment received");
        reply.addProperty("orderId", string(order, "orderId"));
        reply.addProperty("TXNID", paymentId);
        reply.addProperty("total", total);
        return reply;
    }

    private void addSubscription(String userId, JsonObject item, String paymentId, String now) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("_id", store.newId());
        subscription.addProperty("userId", userId);
        subscription.addProperty("cname", string(item, "title"));
        subscription.addProperty("paid", 1);
        subscription.addProperty("planName", string(item, "planName"));
        subscription.addProperty("status", "active");
        JsonObject plan = new JsonObject();
        plan.addProperty("memV1", "membership".equals(string(item, "type")));
        subscription.add("plan", plan);
        subscription.addProperty("razorpaySubscriptionId", "sub_" + paymentId);
        subscription.addProperty("nextBillingDate", Instant.now().plusSeconds(30L * 24 * 3600).toString().substring(0, 10));
        JsonObject start = new JsonObject();
        start.addProperty("$date", now);
        subscription.add("startDate", start);
        if (!"membership".equals(string(item, "type"))) {
            subscription.addProperty("courseId", string(item, "id"));
        }
        synchronized (store) {
            store.section("subscriptions").add(subscription);
        }
    }

    /** A paid membership plan makes its user a member, and a chat member, to the end of the plan's period. */
    private void grantMembership(String userId, String period) {
        int months = period.contains("yearly") ? 12 : period.contains("quarterly") ? 3 : 1;
        JsonObject membership = new JsonObject();
        membership.addProperty("expiry", ZonedDateTime.now(ZoneOffset.UTC).plusMonths(months).toInstant().toEpochMilli());
        synchronized (store) {
            JsonObject user = store.userById(userId);
            user.add("membership", membership);
            user.addProperty("chatMember", true);
        }
    }

    /** POST order/cancel: orderId. The order can no longer be paid. */
    private JsonObject cancel(Request request) throws HttpError {
        JsonObject order = order(request.required("orderId"));
        synchronized (store) {
            order.addProperty("status", "cancelled");
        }
        return status("The transaction has been cancelled");
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private List<JsonObject> ofUser(String section, String userId) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (JsonElement element : store.section(section)) {
                if (string(element.getAsJsonObject(), "userId").equals(userId)) {
                    found.add(element.getAsJsonObject());
                }
            }
        }
        return found;
    }

    private static JsonObject page(Request request, List<JsonObject> records) {
        int skip = request.param("skip") == null ? 0 : Integer.parseInt(request.param("skip"));
        int limit = request.param("limit") == null ? records.size() : Integer.parseInt(request.param("limit"));
        JsonArray data = new JsonArray();
        for (int i = skip; i < records.size() && i < skip + limit; i++) {
            data.add(records.get(i).deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static JsonObject status(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        return reply;
    }

    /** An amount as the app shows it: "699" for a whole amount, "99.5" otherwise. */
    private static String amountText(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(round(amount));
    }

    /** Now, in the form of the "$date" values ("2024-03-05T08:30:00.000Z"). */
    private static String isoNow() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    private static double round(double amount) {
        return Math.round(amount * 100.0) / 100.0;
    }
}
