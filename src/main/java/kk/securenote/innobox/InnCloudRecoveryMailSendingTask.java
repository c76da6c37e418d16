/*
 * Sends a password-recovery request for one email address in the background and reports the
 * outcome on the given Activity. onPreExecute shows a progress dialog and doInBackground posts the
 * request through ServerSyncUtils and reduces the JSON reply to one string. onPostExecute turns
 * that string into either an info dialog or a toast, then closes the progress dialog.
 */
package kk.securenote.innobox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.inno.securenote.R;

import kk.securenote.utility.Common;

import org.json.JSONObject;

public class InnCloudRecoveryMailSendingTask extends AsyncTask<Void, String, String> {

    private Activity activity;
    private String email;
    private ProgressDialog progressDialog;

    public InnCloudRecoveryMailSendingTask(Activity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created on the UI thread before doInBackground starts, and onPostExecute
        // dismisses it.
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            Common.logI("TAG","@@@@@@@@@ email :: "+email);
            // An empty string comes back here when the request fails; parsing it below then
            // throws, which leads to the network-error message.
            String output = ServerSyncUtils.getThis().sendForgetPassword(email);
            Common.logI("TAG", "@@@@@@@@@ output :: " + output);
            JSONObject outputObj = new JSONObject(output);
            JSONObject resultObject = outputObj.getJSONObject("Output").getJSONObject("Result");
            String status = resultObject.getString("Status");
            // The result string doubles as the message to show: exactly "success", or the server's
            // ErrorMessage text.
            if (status.equals("success"))
                return "success";
            else
                return resultObject.getString("ErrorMessage");
        } catch (Exception e) {
            e.printStackTrace();
            // Missing keys, unparseable replies and transport failures all end up here.
            return activity.getString(R.string.check_network_connection);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The comparison ignores case, so a server message that reads "Success" would also open
        // the dialog.
        if (result.equalsIgnoreCase("success"))
            showMessage(activity.getString(R.string.password_sent_to_your_mailid));
        else
            Toast.makeText(activity, result,Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }

    /**
     * Shows a titled dialog whose only button is an OK button with no listener, which just closes
     * it.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.info));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
