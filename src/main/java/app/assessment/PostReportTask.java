/*
 * Reports a feed post for abuse and shows the outcome. doInBackground checks connectivity and
 * posts an optional course id, the reason and the current user id. It reduces the reply to "true",
 * "false", "no_internet" or the auth-mismatch text, and onPostExecute maps each of these to a
 * dialog, a toast or a logout.
 */
package app.assessment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import activespeaker.MessageDialog;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PostReportTask extends AsyncTask<String, Void, String> {

    private final Context context;

    public PostReportTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        if (AppUtils.isNetworkAvailable(context)) {
            HttpResponse response;
            Map<String, String> hashMap = new HashMap<String, String>();

            try {
                // The first argument is the post id in the path; a null or empty second argument
                // leaves courseId out of the form entirely, while the third is always sent as
                // reason.
                if (!TextUtils.isEmpty(strings[1])) {
                    hashMap.put("courseId", strings[1]);
                }
                hashMap.put("reason", strings[2]);
                hashMap.put("userId", ApplicationLevel.getInstance().getUserId());

                // Any exception thrown while building the form or posting returns "false"
                // directly, so response is always assigned by the time it is read below.
                response = HttpClient.post("/feeds/" + strings[0] + "/reportabuse", hashMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return "false";
            }


            // The auth-mismatch body is checked before the status code, so it wins whatever the
            // status.
            if (response.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            } else {
                if (response.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            }
        } else {
            return "no_internet";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        switch (result) {
            case "true":
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.setCancelable(false);
                Bundle bundle = new Bundle();
                // This key marks the dialog as a post report; the comment task sets
                // IS_COMMENT_REPORTED_SUCCESS instead.
                bundle.putBoolean("IS_POST_REPORTED_SUCCESS", true);
                messageDialog.setArguments(bundle);
                messageDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                break;
            case "no_internet":
                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                break;
            // cancel(true) runs after the background work has already finished; the user is then
            // logged out and the Activity, which the cast requires the context to be, is closed.
            case "Auth token do not match":
                cancel(true);
                AppUtils.logoutUser(context);
                ((Activity) context).finish();
                break;
            default:
                Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
