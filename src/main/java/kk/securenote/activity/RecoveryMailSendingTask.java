/*
 * Posts a form with the email, the password and the method "RecoveryMail" to Common.serverUrl on
 * the background thread. It reduces the JSON reply to one string, which goes to the parent task's
 * post-execute step. The string is "success" when the server reports success, and otherwise the
 * server's ErrorMessage. Any failure on the way (network, a non-2xx status, JSON of another shape)
 * gives an empty string instead.
 */
package kk.securenote.activity;

import android.app.Activity;

import java.io.IOException;

import kk.securenote.innobox.InnCloudRecoveryMailSendingTask;
import kk.securenote.utility.Common;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the server to mail the app password to the saved recovery address. Progress, success alert
 * and error toast are those of the InnoBox password mail.
 */
public class RecoveryMailSendingTask extends InnCloudRecoveryMailSendingTask {

    /**
     * The parent constructor receives only the email, so the password is kept here for the form
     * body.
     */
    private String email;
    private String password;

    public RecoveryMailSendingTask(Activity activity, String email, String password) {
        super(activity, email);
        this.email = email;
        this.password = password;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("Email", email)
                    .add("Password", password)
                    .add("Method", "RecoveryMail")
                    .build();
            Request request = new Request.Builder()
                    .url(Common.serverUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            // A non-2xx status is turned into an exception so that it ends in the catch below and
            // yields the same empty result as a network failure.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            String output = response.body().string();
            Common.logI("TAG", "@@@@@@@@@ output :: " + output);
            // Expects a reply shaped {"Output":{"Result":{"Status":...,"ErrorMessage":...}}}; a
            // missing key throws JSONException, which the catch handles.
            JSONObject result = new JSONObject(output).getJSONObject("Output").getJSONObject("Result");
            // The comparison is exact and case-sensitive, so a Status of "Success" goes to the
            // ErrorMessage branch.
            if (result.getString("Status").equals("success"))
                return "success";
            else
                return result.getString("ErrorMessage");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string tells a failure with no server message apart from "success" and from
            // an error text the server sent.
            return "";
        }
    }
}
