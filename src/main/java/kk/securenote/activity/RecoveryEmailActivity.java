/*
 * Collects a recovery email address and saves it to the "kk" preferences under "recovery_mail"
 * once the Done menu item is pressed and the text matches Patterns.EMAIL_ADDRESS. Accounts
 * configured on the device are listed below the field, and tapping one copies it in. Below Android
 * O the list is filled only while GET_ACCOUNTS is held, either at once or after the permission
 * result arrives. With a "coming_from" extra the saved address is prefilled and back works;
 * without it, back is ignored.
 */
package kk.securenote.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.inno.securenote.R;

import java.util.ArrayList;

import kk.securenote.utility.Common;
import kk.securenote.utility.TypefaceHelper;

public class RecoveryEmailActivity extends BaseActivity {

    /**
     * The same code is matched in onRequestPermissionsResult to recognise the answer to this
     * request.
     */
    private static final int ACCOUNTS_REQUEST_CODE = 2909;

    private EditText email_edittext;
    private TextView msgTxt;
    private TextView titleTxt1;
    private TextView titleTxt2;
    private SharedPreferences prefs;
    private boolean isFromSettings;
    private ListView email_listview;
    private Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email_activity);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);

        email_edittext = (EditText) findViewById(R.id.email_edittext);
        email_listview = (ListView) findViewById(R.id.mailids_listview);
        msgTxt = (TextView) findViewById(R.id.msgTxt);
        titleTxt1 = (TextView) findViewById(R.id.titleTxt1);
        titleTxt2 = (TextView) findViewById(R.id.titleTxt2);

        prefs = getSharedPreferences("kk", MODE_PRIVATE);
        setTitle(getString(R.string.recovery_email));

        // Only the presence of the extra matters, not its value; it marks an entry from settings.
        if (getIntent().hasExtra("coming_from")) {
            isFromSettings = true;
			email_edittext.setText(prefs.getString("recovery_mail", ""));
        } else {
            isFromSettings = false;
        }

        msgTxt.setTypeface(TypefaceHelper.getRobotoRegular(this));
        titleTxt1.setTypeface(TypefaceHelper.getRobotoRegular(this));
        titleTxt2.setTypeface(TypefaceHelper.getRobotoRegular(this));

        // Below O, checkPermission returns true when it had to ask, so the list waits for the
        // permission result. From O on, the accounts are read straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            if (!checkPermission()) {
                doGetEmails();
            }

        } else {
            doGetEmails();
        }

    }


    private void doGetEmails() {
        // The same list backs the adapter and the click listener, so a clicked position indexes it
        // directly.
        final ArrayList<String> emails = Common.getConfiguredAccounts(RecoveryEmailActivity.this);

        ArrayAdapter<String> adp = new ArrayAdapter<String>(RecoveryEmailActivity.this, android.R.layout.simple_list_item_1, emails) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the stock row view and only changes the typeface of its text1 label.
                View v = super.getView(position, convertView, parent);

                ((TextView) v.findViewById(android.R.id.text1)).setTypeface(tf, Typeface.NORMAL);

                return v;
            }
        };

        email_listview.setAdapter(adp);

        email_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                email_edittext.setText(emails.get(position));
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Outside the settings flow the press is swallowed, so saving with Done is the shown way
        // off this screen.
        if (isFromSettings) {
            super.onBackPressed();
        } else {
			return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.recovery_email_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:

                // An empty field shows email_is_empty, and a malformed address shows
                // invalid_email; in both cases the screen stays open.
                if (!TextUtils.isEmpty(email_edittext.getText())) {

                    if (Patterns.EMAIL_ADDRESS.matcher(email_edittext.getText()).matches()) {

                        // commit writes synchronously, so the address is stored before finish
                        // closes the screen.
                        prefs.edit().putString("recovery_mail", email_edittext.getText().toString()).commit();
                        finish();

                    } else {

						Toast.makeText(RecoveryEmailActivity.this, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();

                    }

                } else {

					Toast.makeText(RecoveryEmailActivity.this, getString(R.string.email_is_empty), Toast.LENGTH_LONG).show();

                }

                break;
            default:
                break;
        }
        // Every item reports handled, so super.onOptionsItemSelected is never reached.
        return true;
    }

    /**
     * Returns true only on Android M and above when GET_ACCOUNTS is not yet granted, after issuing
     * the request; false means the accounts can be read now.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int accounts = ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);

            if (accounts != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, ACCOUNTS_REQUEST_CODE);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ACCOUNTS_REQUEST_CODE:
                // An empty result array, as on a cancelled request, counts as denied and leaves
                // the list empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission Granted
                    Common.logI("Permission", "Granted");
                    doGetEmails();
                } else {
                    Common.logI("Permission", "Denied");
                }

                break;

        }
    }
}
