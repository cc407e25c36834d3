/*
 * Runs as an AsyncTask: onPreExecute notifies the callback on the main thread, doInBackground
 * posts the completion and reduces the outcome to one of three strings, and onPostExecute maps
 * that string back onto onItemCompleted, onNoInternet or onError. The message field carries the
 * server's error text from the background step to the main-thread step.
 */
package app.assessment;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import callbacks.DownloadCallback;
import network.HttpClient;
import network.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks one course item completed on the server, with the seconds spent on it since the last
 * time update, and tells the callback how it went.
 */
public class MarkCompleteTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final DownloadCallback callback;
    private final String courseId;
    private final String itemId;
    private final long timeSpent;
    private String message = "";

    public MarkCompleteTask(Context context, DownloadCallback callback, String courseId, String itemId, long timeSpent) {
        this.context = context;
        this.callback = callback;
        this.courseId = courseId;
        this.itemId = itemId;
        this.timeSpent = timeSpent;
    }

    @Override
    protected void onPreExecute() {
        callback.onTaskStarted();
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (!AppUtils.isNetworkAvailable(context)) {
            // Checked before any request, so an offline device never reaches the server and gets
            // onNoInternet instead of onError.
            return "no_internet";
        }
        Map<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("time", String.valueOf(timeSpent));
        params.put("apiVersion", "2");
        try {
            HttpResponse response = HttpClient.post("courses/" + courseId + "/completion", params);
            if (response.getStatusCode() == 200) {
                return "true";
            }
            // On a non-200 reply the body's "message" is kept for onError; a non-JSON body throws
            // JSONException and leaves message empty, as does an IOException.
            message = new JSONObject(response.getBody()).optString("message", "");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return "false";
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("true")) {
            callback.onItemCompleted(courseId, itemId);
        } else if (result.equals("no_internet")) {
            callback.onNoInternet();
        } else {
            // An empty message, from a failure without a server message, falls back to the
            // localized something-went-wrong text.
            callback.onError(message.isEmpty()
                    ? ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                    : message);
        }
    }
}
