/*
 * Sends a user-block request in the background and reports only failures. doInBackground posts an
 * empty form to "users/{first}/{second}" and returns "true" on status 200, "no_internet" without a
 * connection, and "false" otherwise. onPostExecute stays silent on success and shows a localized
 * toast in the other two cases.
 */
package app.assessment;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.util.HashMap;

public class UserBlockTask extends AsyncTask<String, Void, String> {

    private final Context context;

    public UserBlockTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return "no_internet";
        }

        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        HashMap<String, String> hashMap = new HashMap<String, String>();

        try {
            // Both arguments form the path, so at least two are required, and the form body is
            // empty.
            response = HttpClient.post("users/" + strings[0]+"/" + strings[1], hashMap);
        } catch (IOException e) {
            // The exception is only logged, and the default response built above then decides the
            // result.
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

        if (!result.equalsIgnoreCase("true")) {
            if (result.equalsIgnoreCase("no_internet")) {
                Toast.makeText(context, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
