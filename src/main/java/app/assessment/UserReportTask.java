/*
 * Reports a user in the background and shows the outcome. doInBackground posts an optional course
 * id and a reason to the user's reportuser endpoint, returning "true" on status 200, "no_internet"
 * without a connection, and "false" otherwise. onPostExecute shows a non-cancelable success dialog
 * on "true" and a localized toast otherwise.
 */
package app.assessment;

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

public class UserReportTask extends AsyncTask<String, Void, String> {

    private final Context context;

    public UserReportTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return "no_internet";
        }

        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        Map<String, String> hashMap = new HashMap<String, String>();

        try {
            // Requires three arguments: the first goes into the path, a null or empty second
            // argument omits courseId, and the third is always sent as reason. Unlike the post
            // report, no userId field is added.
            if (!TextUtils.isEmpty(strings[1])) {
                hashMap.put("courseId", strings[1]);
            }
            hashMap.put("reason", strings[2]);

            response = HttpClient.post("users/" + strings[0]+"/reportuser/", hashMap);
        } catch (IOException e) {
            // Only IOException is caught here, and the default response built above then yields
            // "false" unless its code equals 200.
            e.printStackTrace();
        }

        if (response.getStatusCode() == 200) {
            return "true";
        } else {
            return "false";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();

        if (result.equalsIgnoreCase("true")) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_USER_REPORTED_SUCCESS", true);
            messageDialog.setArguments(bundle);
            // Showing the dialog requires the context to be an AppCompatActivity.
            messageDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        } else {
            if (result.equalsIgnoreCase("no_internet")) {
                Toast.makeText(context, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
