/*
 * Wraps the reader API's calls: each static method builds a Retrofit service through api(),
 * enqueues the call and routes the reply through relay(), which splits successful bodies from HTTP
 * errors and network failures into the caller's two callbacks. Course reviews take another path, a
 * blocking HTTP GET on a new thread with the result posted back through a main-looper Handler.
 * Category loading also turns the JSON reply into StoreCategoryEntity objects with breadcrumb
 * paths.
 */
package app.assessment;

import androidx.annotation.NonNull;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.MembershipModel;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.models.LiveSessionsListResponse;
import com.galridex.reader.models.ZoomMeetingResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.reader.api.ApiClient;
import app.reader.api.ApiError;
import app.reader.api.ReaderApi;
import retrofit2.Call;
import retrofit2.Callback;
import requests.LiveSessionsRequest;
import retrofit2.Response;

/**
 * Backend calls of the store and the membership whose results come back to a callback on the
 * main thread.
 */
public class CourseCallbacks {

    /**
     * Shared instance for getUserReview, the one non-static call; the static methods need no
     * instance.
     */
    public static final CourseCallbacks instance = new CourseCallbacks();

    public interface MembershipCallback {
        void onSuccess(MembershipModel membershipModel);

        void onError(ApiError error);
    }

    public interface CategoryCallback {
        void onSuccess(List<StoreCategoryEntity> categoryDataResponse);

        void onError(ApiError error);
    }

    /** The organisation's membership with its plans. */
    public static void loadMembership(final MembershipCallback callback) {
        api().getMembership().enqueue(relay(callback::onSuccess, callback::onError));
    }

    /**
     * The categories one level below the given one (the top level for null); an empty list when it
     * has none.
     */
    public static void loadCategoryListing(final CategoryCallback callback, StoreCategoryEntity parent) {
        Map<String, String> params = new HashMap<>();
        // The requested level is one below the parent: a top-level request asks for level 1, and a
        // parent at level 2 asks for level 3.
        params.put("level", String.valueOf(parent == null ? 1 : parent.getLevel() + 1));
        if (parent != null) {
            // The parent's breadcrumb goes as one parameter holding a JSON array of the titles on
            // the path to the parent.
            params.put("breadCrum", new com.google.gson.Gson().toJson(parent.getBreadCrum()));
        }
        api().getCategoryLevels(ApplicationLevel.getInstance().getOrganisationId(), params)
                .enqueue(relay(body -> {
                    List<StoreCategoryEntity> categories = new ArrayList<>();
                    JsonArray data = body.getAsJsonArray("data");
                    for (JsonElement element : data) {
                        JsonObject item = element.getAsJsonObject();
                        StoreCategoryEntity category = new StoreCategoryEntity();
                        category.setTitle(item.get("title").getAsString());
                        category.setLevel(item.get("level").getAsInt());
                        // Only count and queryData have fallbacks, 0 and an empty string; title
                        // and level are read as if always present.
                        category.setCount(item.has("count") ? item.get("count").getAsInt() : 0);
                        category.setQueryData(item.has("queryData") ? item.get("queryData").getAsString() : "");
                        // Each child's breadcrumb is the parent's path plus its own title: under
                        // ["Science"], a child titled "Physics" gets ["Science", "Physics"], and
                        // at the top level it is just its own title. A fresh list per child keeps
                        // siblings from sharing one path.
                        ArrayList<String> path = new ArrayList<>();
                        if (parent != null) {
                            path.addAll(parent.getBreadCrum());
                        }
                        path.add(category.getTitle());
                        category.setBreadCrum(path);
                        categories.add(category);
                    }
                    callback.onSuccess(categories);
                }, callback::onError));
    }

    public interface ReviewCallback {
        void onSuccess(String reviews);

        void onError(ApiError error);
    }

    /**
     * A page of a course's reviews (GET courses/{id}/reviews) as the server's JSON text, with the
     * signed-in user's own review as "userReview" when there is one.
     */
    public void getUserReview(String limit, String skip, String courseId, final ReviewCallback callback) {
        // Created on the calling thread but bound to the main looper, so every outcome posted
        // through it runs on the main thread.
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("limit", limit);
            params.put("skip", skip);
            try {
                // The body is handed back unparsed; only status 200 counts as success, so any
                // other code, including other 2xx codes, goes to onError with the body as its
                // message.
                network.HttpResponse response = network.HttpClient.get("courses/" + courseId + "/reviews", params, true);
                if (response.getStatusCode() == 200) {
                    main.post(() -> callback.onSuccess(response.getBody()));
                } else {
                    main.post(() -> callback.onError(new ApiError(response.getStatusCode(), response.getBody(), null)));
                }
            } catch (java.io.IOException e) {
                // Code 0 marks a failure with no HTTP status, as in relay.
                main.post(() -> callback.onError(new ApiError(0, e.getMessage(), null)));
            }
        }).start();
    }

    public interface SessionsCallback {
        void onSuccess(LiveSessionsListResponse response);

        void onError(ApiError error);
    }

    public interface ZoomApiCallback {
        void onSuccess(ZoomMeetingResponse response);

        void onFailure(ApiError error);
    }

    /** The live sessions the request selects (POST livesession/get/all). */
    public static void fetchLiveSessions(LiveSessionsRequest request, final SessionsCallback callback) {
        api().getLiveSessions(request).enqueue(relay(callback::onSuccess, callback::onError));
    }

    /** How to join a live session's meeting (GET livesession/{id}/join). */
    public static void requestZoomMeeting(String liveSessionId, final ZoomApiCallback callback) {
        api().joinLiveSession(liveSessionId).enqueue(relay(callback::onSuccess, callback::onFailure));
    }

    /** Hands the body of a successful reply to onSuccess, and any other outcome to onError. */
    private static <T> Callback<T> relay(Consumer<T> onSuccess, Consumer<ApiError> onError) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                // A 2xx reply with no body is treated as an error with that status code rather
                // than passing null to onSuccess.
                if (response.isSuccessful() && response.body() != null) {
                    onSuccess.accept(response.body());
                } else {
                    onError.accept(new ApiError(response.code(), errorMessage(response), null));
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                onError.accept(new ApiError(0, t.getMessage(), null));
            }
        };
    }

    private static ReaderApi api() {
        // A new service proxy is created for every call, from the client's primary Retrofit
        // instance.
        return ApiClient.INSTANCE.primary().create(ReaderApi.class);
    }

    /** The "message" of the error body, else the HTTP reason. */
    private static String errorMessage(Response<?> response) {
        try {
            if (response.errorBody() != null) {
                // For an error body such as {"message":"Plan expired"} the result is "Plan
                // expired"; without that key, or if the body is not JSON, the HTTP reason phrase
                // is used.
                return new org.json.JSONObject(response.errorBody().string()).optString("message", response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.message();
    }
}
