package kk.securenote.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.inno.securenote.R;

import java.io.IOException;

import kk.securenote.utility.Common;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the server to mail the app password to the saved recovery address.
 */
public class RecoveryMailSendingTask extends AsyncTask<Void, String, String> {

    private Activity activity;
    private String email;
    private String password;
    private ProgressDialog progressDialog;

    public RecoveryMailSendingTask(Activity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending));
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
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            String output = response.body().string();
            Common.logI("TAG", "@@@@@@@@@ output :: " + output);
            JSONObject result = new JSONObject(output).getJSONObject("Output").getJSONObject("Result");
            if (result.getString("Status").equals("success"))
                return "success";
            else
                return result.getString("ErrorMessage");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase("success"))
            showMessage(activity.getString(R.string.password_sent_to_your_mailid));
        else
            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.info));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        builder.create().show();
    }
}
