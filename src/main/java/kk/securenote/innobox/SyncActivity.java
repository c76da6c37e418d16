/*
 * Hosts the InnoBox sync screens by swapping one of four fragments (intro, sign-out, sign-in,
 * sign-up) into content_frame, and records which one is shown in displayedFragmt. The fragments
 * reach the activity through the static getThis(), which onCreate sets, to switch screens and to
 * start LoadingTask. LoadingTask sends a login or register request off the UI thread and parses
 * the JSON reply. On success it stores the server user id, the name and a hashed password in
 * default shared preferences, then runs three ServerSyncUtils sync steps. A stored server_user_id
 * makes the activity open on the sign-out screen.
 */
package kk.securenote.innobox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.inno.securenote.R;

import kk.securenote.activity.BaseActivity;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;

import java.security.MessageDigest;

import org.json.JSONObject;

public class SyncActivity extends BaseActivity {
    private final static String TAG = "SyncActivity";
    private Toolbar toolbar;
    private FrameLayout content_frame;
    private ProgressDialog progressDialog;
    /**
     * Identifies the screen loadFragment last showed; onBackPressed reads it to choose between
     * returning to the intro and leaving the activity.
     */
    public static enum CurrentFragmt {
        SYNC_INTRO, SYNC_SIGNOUT, SYNC_SIGNIN, SYNC_SIGNUP
    }
    private CurrentFragmt displayedFragmt;
    /**
     * Set in onCreate and handed out by getThis(), so the fragments can call back into whichever
     * instance was created last.
     */
    private static SyncActivity syncActivity;
    /**
     * Each fragment is built the first time its screen is requested and reused on later switches,
     * so field contents typed earlier can survive a round trip.
     */
    private SyncIntroFragment syncIntroFragment;
    private SyncSignOutFragment syncSignOutFragment;
    private SyncSignInFragment syncSignInFragment;
    private SyncSignUpFragment syncSignUpFragment;
    /**
     * Created while the activity is constructed on the main thread, so the delayed focus runnables
     * posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Default shared preferences; LoadingTask writes the keys server_user_id, uname and pwd, and
     * onCreate reads server_user_id.
     */
    public SharedPreferences prefs;
    private DBCommunicator dbCommunicator;

    public SyncActivity() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_activity);
        // Must be set before any fragment click handler runs, because they all call getThis().
        syncActivity = this;
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setActionBarIconGone(getSupportActionBar());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dbCommunicator = new DBCommunicator(this);
        content_frame = (FrameLayout) findViewById(R.id.content_frame);
        // A stored server_user_id means someone is already signed in, so the sign-out screen is
        // shown instead of the intro.
        if (prefs.contains("server_user_id"))
            loadFragment(CurrentFragmt.SYNC_SIGNOUT);
        else
            loadFragment(CurrentFragmt.SYNC_INTRO);

        ServerSyncUtils.getThis().detectFirstTimeSyncData(this, dbCommunicator);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the flag again each time the activity becomes visible, so the next onPause finishes
        // the activity unless the flag has been cleared in between.
        isHomePress = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the flag set, leaving this screen ends it and reports result code 1234 to the
        // caller; the flag is then set again for the next pause.
        if (isHomePress) {
            setResult(1234, new Intent());
            finish();
        }
        isHomePress = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sync_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it follows the same
            // sign-in/sign-up back rule as the hardware back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_info:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("InnoBox");
                builder.setMessage("InnoBox is the safest solution to easily access your notes using our all-new server to store and share your notes with whom you want, when you want! also having a secure place to store and access your work anywhere even if you lose them.");
                builder.setPositiveButton("Got it", null);
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // From the sign-up or sign-in form, back returns to the intro; from the intro or sign-out
        // screen it takes the default path and leaves.
        if (displayedFragmt==CurrentFragmt.SYNC_SIGNUP ||
                displayedFragmt==CurrentFragmt.SYNC_SIGNIN) {
            loadFragment(CurrentFragmt.SYNC_INTRO);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Returns null until an instance has run onCreate.
     */
    public static SyncActivity getThis() {
        return syncActivity;
    }

    /**
     * Records the requested screen, creates its fragment on first use, swaps it into content_frame
     * and sets the toolbar title.
     */
    public void loadFragment(CurrentFragmt currentFragmt) {
        switch (currentFragmt) {
            case SYNC_INTRO:
                displayedFragmt = CurrentFragmt.SYNC_INTRO;
                if (syncIntroFragment ==null)
                    syncIntroFragment = new SyncIntroFragment();
                setCurrentFragment(syncIntroFragment);
                getSupportActionBar().setTitle("InnoBox Sync");
                break;
            case SYNC_SIGNOUT:
                displayedFragmt = CurrentFragmt.SYNC_SIGNOUT;
                if (syncSignOutFragment ==null)
                    syncSignOutFragment = new SyncSignOutFragment();
                setCurrentFragment(syncSignOutFragment);
                getSupportActionBar().setTitle("InnoBox Sync");
                break;
            case SYNC_SIGNUP:
                displayedFragmt = CurrentFragmt.SYNC_SIGNUP;
                if (syncSignUpFragment ==null)
                    syncSignUpFragment = new SyncSignUpFragment();
                setCurrentFragment(syncSignUpFragment);
                // commit() only schedules the replace, so the form's views may not exist yet; the
                // 500 ms delay lets onCreateView run before setFocus touches the username field.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncSignUpFragment.setFocus();
                    }
                }, 500);
                getSupportActionBar().setTitle("InnoBox Sign up");
                break;
            case SYNC_SIGNIN:
                displayedFragmt = CurrentFragmt.SYNC_SIGNIN;
                if (syncSignInFragment ==null)
                    syncSignInFragment = new SyncSignInFragment();
                setCurrentFragment(syncSignInFragment);
                // Same delayed focus request as sign-up, for the same reason.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncSignInFragment.setFocus();
                    }
                }, 500);
                getSupportActionBar().setTitle("InnoBox Login");
                break;
            default:
                break;
        }
    }

    /**
     * Replaces whatever fragment is in content_frame, then asks for the options menu to be rebuilt
     * for the new screen.
     */
    private void setCurrentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
        invalidateOptionsMenu();
    }

    /**
     * Runs a login or register request off the UI thread. Execute it with three strings: the
     * action ("login" signs in, any other value registers), the username and the password. It is
     * an inner class, so it needs an activity instance; that is why the fragments write
     * SyncActivity.getThis().new LoadingTask().
     */
    class LoadingTask extends AsyncTask <String, Void, String> {
        /**
         * Set to true only when the server reports success; onPostExecute uses this flag, not the
         * returned string, to choose between the success path and an error toast.
         */
        boolean state = false;
        String uname, pwd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(SyncActivity.this, null, getString(R.string.signing_in));
        }

        @Override
        protected String doInBackground(String... params)
        {
            String status = "";
            // Needs at least three params; these reads sit outside the try, so a shorter array is
            // not turned into the network message.
            uname = params[1];
            pwd = params[2];
            String output = "";
            try
            {
                if (params[0].equals("login"))
                    output = ServerSyncUtils.getThis().loginUser(uname,pwd);
                else
                    output = ServerSyncUtils.getThis().registerUser(uname,pwd);

                Common.logI(TAG,"@@@@@@@@@@ output :: "+output);
                // Expected reply shape: Output.Result.Status, with ErrorMessage on failure and
                // Output.UserInfo.UserId on success; any missing key throws JSONException and ends
                // in the network-error message.
                JSONObject outputObj = new JSONObject(output);
                JSONObject outputData = outputObj.getJSONObject("Output");

                JSONObject jobject = outputData.getJSONObject("Result");
                if (jobject.getString("Status").equals("success"))
                {
                    state = true;

                    jobject = outputData.getJSONObject("UserInfo");
                    prefs.edit().putString("server_user_id", jobject.getString("UserId")).commit();
                    Common.logI(TAG,"@@@@@@@@@ userInfo.getString(\"UserId\") :: "+jobject.getString("UserId"));
                    status="";

                }
                else
                {
                    state = false;
                    // On failure the server's ErrorMessage is returned as is, and no preference is
                    // written.
                    status = jobject.getString("ErrorMessage");
                    return status;
                }

                // Only the Base64 (no line breaks) SHA-256 digest of the UTF-8 password is kept
                // under pwd; the 32-byte digest always encodes to a 44-character string.
                prefs.edit().putString("uname", uname).commit();
                prefs.edit().putString("pwd", Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest(pwd.getBytes("UTF-8")), Base64.NO_WRAP)).commit();


                // The three ServerSyncUtils steps run in this order, each given the id saved
                // above. state is already true by now, so an exception in any of them still leads
                // to the signed-in toast, and the network message returned is not shown.
                ServerSyncUtils.getThis().uploadAllDataWantToSync(SyncActivity.this,dbCommunicator,prefs.getString("server_user_id",""));
                ServerSyncUtils.getThis().downloadingPreviousData(SyncActivity.this, prefs.getString("server_user_id",""), dbCommunicator);
                ServerSyncUtils.getThis().checkAnyDataHaveToSync(SyncActivity.this,dbCommunicator,prefs.getString("server_user_id",""));

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure, including a JSON parse error or a missing key, is reported to the
                // user as a network problem.
                status = getString(R.string.check_network_connection);
            }
            return status;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (progressDialog!= null) {
                progressDialog.dismiss();
            }
            // Success shows a toast and switches to the sign-out screen; otherwise result, which
            // holds the server's message or the network text, is shown.
            if (state) {
                Toast.makeText(SyncActivity.this, "Signed in successfully", Toast.LENGTH_LONG).show();
                loadFragment(CurrentFragmt.SYNC_SIGNOUT);
            }
            else
                Toast.makeText(SyncActivity.this, result, Toast.LENGTH_LONG).show();
        }
    }
}
