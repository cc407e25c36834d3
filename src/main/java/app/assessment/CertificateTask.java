/*
 * Checks whether the user has a certificate for a course and, if so, opens it in an external
 * viewer; otherwise it shows the server's message in a dialog. doInBackground calls the
 * certificate-details endpoint and stores message and hasCertificate as fields, returning "true"
 * only when the JSON "response" value is the string "true". onPostExecute then reads those fields
 * on the UI thread. When a LottieAnimationView is supplied, the certificate opens only after its
 * animation ends.
 */
package app.assessment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import activespeaker.InfoDialog;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateTask extends AsyncTask<Void, Void, String> {

    /**
     * Filled in only on a successful parse and left null otherwise, which is harmless because
     * onPostExecute reads it only when the result is "true".
     */
    String message;
    boolean hasCertificate = false;
    private final Context context;
    private final ApplicationLevel level;
    private final String courseId;
    /**
     * Optional, and it stays null with the two-argument constructor, which makes onPostExecute
     * open the certificate at once.
     */
    private LottieAnimationView animationView;
    private String baseUrl;

    public CertificateTask(Context context, String courseId) {
        this.context = context;
        this.courseId = courseId;
        this.level = ApplicationLevel.getInstance();
        // The host is read from UserSession2 when the task is built, so later host changes do not
        // affect this task.
        this.baseUrl = "https://" + UserSession2.getInstance(context).getHost() + "/readerapi";
    }

    public CertificateTask(Context context, String courseId, LottieAnimationView animationView) {
        this.context = context;
        this.courseId = courseId;
        this.animationView = animationView;
        this.level = ApplicationLevel.getInstance();
        this.baseUrl = "https://" + UserSession2.getInstance(context).getHost() + "/readerapi";
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            // Either caught exception leaves the default response built above, whose status code
            // then decides the result.
            response = HttpClient.get("v1/courses/" + courseId + "/certificate/details", hashMap,true);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        if (response.getStatusCode() == 200) {
            try {
                JSONObject jsonResponse = new JSONObject(response.getBody());
                // getString throws JSONException when "response" is missing, which falls through
                // to "false"; a present value other than "true" also ends in "false".
                if (jsonResponse.getString("response").equals("true")) {
                    message = jsonResponse.optString("message", "");
                    // Missing keys default to an empty message and no certificate, which sends
                    // onPostExecute to the dialog branch.
                    hasCertificate = jsonResponse.optBoolean("certificateDetails", false);
                    return "true";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "false";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equals("true")) {
            if (hasCertificate) {
                if (animationView == null) {
                    openCertificate();
                } else {
                    animationView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener removes itself before opening, so a later replay of the
                            // same view does not open the certificate again.
                            animationView.removeAnimatorListener(this);
                            openCertificate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animationView.setVisibility(View.VISIBLE);
                    animationView.playAnimation();
                }
            } else {
                InfoDialog infoDialog = new InfoDialog();
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", message);
                infoDialog.setArguments(bundle);
                // The cast requires the context to be an AppCompatActivity, and the dialog
                // receives the server message as its TITLE argument.
                infoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), infoDialog.getTag());
            }
        } else {
            Toast.makeText(context, level.getLocalizedString(R.string.somethingwentwrong2, "somethingwentwrong2"), Toast.LENGTH_SHORT).show();
        }
    }


    private void openCertificate() {
        String s = baseUrl + "/courses/" + courseId + "/certificate?mobile=mobile&authToken=" + level.getSessionId() + "&userId=" + level.getUserId() + "&orgId=" + level.getOrganisationId();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(s));
        context.startActivity(intent);
    }
}
