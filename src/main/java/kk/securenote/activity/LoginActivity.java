/*
 * Gates the notes list behind a text password kept in the noteslogin table. On creation it reads
 * any stored row to choose between the create-password panel and the login panel. It keeps the
 * stored value in the password field, so doCreatePW and doLogin share it without reading the
 * database again. Login first checks for external storage access and compares the typed text only
 * when no request was made; a match opens NotesListActivity and closes this screen. The pattern
 * link and the forgot-password dialog lead to the pattern screen and to a recovery task.
 */
package kk.securenote.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.inno.securenote.R;

import java.text.DateFormat;
import java.util.Date;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.FileUtils;
import kk.securenote.utility.TypefaceHelper;

public class LoginActivity extends AppCompatActivity {
    private RelativeLayout loginLay;
    private RelativeLayout createPWlay;
    private AppCompatEditText password_txt;
    private AppCompatEditText re_password_txt;
    private AppCompatEditText login_password_txt;
    private TextView forgot_pwd,pattern_lock;
    private Button create_b, login_b;
    private static final int REQ_ENTER_PATTERN = 2;
    private DBCommunicator dbcom;
    private SharedPreferences prefs;
    /**
     * Stored password, either read from the database or just created; it stays null until one of
     * those happens, and then every login comparison fails.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        createPWlay = (RelativeLayout) findViewById(R.id.before_login_lay);
        loginLay = (RelativeLayout) findViewById(R.id.after_login_lay);
        password_txt = (AppCompatEditText) findViewById(R.id.password_txt);
        re_password_txt = (AppCompatEditText) findViewById(R.id.re_password_txt);
        login_password_txt = (AppCompatEditText) findViewById(R.id.login_password_txt);
        forgot_pwd = (TextView) findViewById(R.id.forgetpw_txt);
        forgot_pwd.setOnClickListener(new forgot_pwd_click());
        create_b = (Button) findViewById(R.id.create_pw_but);
        login_b = (Button) findViewById(R.id.login_but);
        pattern_lock = (TextView) findViewById(R.id.pattern_lock);
        pattern_lock.setText("< "+getString(R.string.pattern));
        pattern_lock.setOnClickListener(new PatternLockEvent());
        // The link back to the pattern screen is shown only when this screen was opened from it,
        // as LoginPatternActivity does by putting the fromPatternLock extra.
        if(getIntent().hasExtra("fromPatternLock"))
            pattern_lock.setVisibility(View.VISIBLE);
        else
            pattern_lock.setVisibility(View.GONE);

        // Combining the text class with the password variation masks the typed characters; the
        // variation has meaning only together with a class.
        password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        re_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        login_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);

        re_password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the soft keyboard runs the create button's click handler.
                // Returning false leaves the event unconsumed, so the keyboard's own Done handling
                // still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    create_b.performClick();
                }
                return false;
            }
        });

        login_password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same Done-to-click shortcut for the login field and login button.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    login_b.performClick();
                }
                return false;
            }
        });

        // The helper must exist before getPasswordFromDB, which reads through its dbhelper.
        dbcom = new DBCommunicator(this);
        prefs = getSharedPreferences("kk", MODE_PRIVATE);
        // Any stored row means a password was already set, so the login panel is shown; otherwise
        // the user first creates one.
        if (getPasswordFromDB()) {
            createPWlay.setVisibility(View.GONE);
            loginLay.setVisibility(View.VISIBLE);
        } else {
            createPWlay.setVisibility(View.VISIBLE);
            loginLay.setVisibility(View.GONE);
        }

        password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
        re_password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
        login_password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void info_but_click(View v) {
        startActivity(new Intent(this,AboutUsActivity.class));
    }

    public void more_apps_but_click(View v) {
        StoreUtils.openMoreApps(this);
    }

    /**
     * Saves a new password only when both fields are non-empty and identical. For example, "abc"
     * and "abd" give the mismatch toast and nothing is written. The table is emptied before the
     * insert, so afterwards it holds one row with the password and a timestamp in the default
     * locale's date-time format.
     */
    public void doCreatePW(View v) {
        if (password_txt.getText().toString().length() != 0
                && re_password_txt.getText().toString().length() != 0) {
            if (password_txt.getText().toString()
                    .equals(re_password_txt.getText().toString())) {
                long now = System.currentTimeMillis();
                DateFormat formatter = DateFormat.getDateTimeInstance();
                Date date = new Date(now);
                String date_time = formatter.format(date);
                dbcom.deleteTable("noteslogin");
                ContentValues values = new ContentValues();
                values.put("password", password_txt.getText().toString());
                values.put("datetxt", date_time);
                dbcom.insertvalues(values, "noteslogin");
                Toast.makeText(this, getString(R.string.password_saved), Toast.LENGTH_LONG).show();
                createPWlay.setVisibility(View.GONE);
                loginLay.setVisibility(View.VISIBLE);
                // Updating the field lets doLogin accept the new password at once, without reading
                // the table again.
                password = password_txt.getText().toString();
            } else {
                Toast.makeText(this, getString(R.string.password_missmatch),
                        Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns early when a storage permission request was just issued, and the user has to tap
     * login again after answering it. The comparison is exact and case-sensitive: typing "Abc"
     * when "abc" was saved shows the incorrect toast.
     */
    public void doLogin(View v) {
        if(checkPermission())
            return;

        if (login_password_txt.getText().toString().length() != 0) {
            if ((login_password_txt.getText().toString()).equals(password)) {
                startActivity(new Intent(this, NotesListActivity.class));
                this.finish();
            } else
                Toast.makeText(this, getString(R.string.incorrect), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();

    }

    /**
     * Returns true when the table holds at least one row, and then copies the first column of the
     * first row into password. An exception thrown before any row is counted is only logged, and
     * the method returns false.
     */
    private boolean getPasswordFromDB() {
        boolean bool = false;
        SQLiteDatabase db;
        db = dbcom.dbhelper.getReadableDatabase();
        try {
            Cursor cur = db.rawQuery("select * from noteslogin", null);
            if (cur.getCount() > 0) {
                bool = true;
                if (cur.moveToFirst()) {
                    password = cur.getString(0);
                }
            }

            cur.close();
            db.close();
        } catch (Exception ex) {
            Log.i("Error", ex.toString());
        }
        return bool;
    }

    class forgot_pwd_click implements View.OnClickListener {
        public void onClick(View v) {
            showWarningMessage();
        }
    }

    /**
     * Asks the user to confirm a reset. On yes, it starts a RecoveryMailSendingTask with the
     * recovery address saved in preferences and the stored password, but only when
     * Common.isNetworkAvailable reports a connection; otherwise a toast asks the user to check it.
     */
    private void showWarningMessage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.password_reset));
        builder.setMessage(getString(R.string.forgot_password_string));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Common.isNetworkAvailable(LoginActivity.this)) {
                    new RecoveryMailSendingTask(LoginActivity.this, prefs.getString("recovery_mail", ""), password).execute();
                } else
                    Toast.makeText(LoginActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();
            }
        });
        // A null listener makes the no button simply dismiss the dialog.
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create();
        builder.show();
    }

    /**
     * Hands the saved pattern to LoginPatternActivity in compare mode and plays the slide
     * transition right after the start call, where Android applies it. It then finishes this
     * screen so it leaves the back stack.
     */
    class PatternLockEvent implements View.OnClickListener {
        public void onClick(View v) {
            char[] pattern = FileUtils.readPatternData(LoginActivity.this);
            Intent intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, LoginActivity.this, LoginPatternActivity.class);
            intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);
            startActivityForResult(intent, REQ_ENTER_PATTERN);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            LoginActivity.this.finish();
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 2909;
    /**
     * Returns true when, on Android 6.0 or later, read or write external storage access is still
     * missing and a request for both was just issued. Below that level it returns false. For
     * example, read granted and write denied give needsRead false and needsWrite true, so both are
     * requested and the caller stops.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean needsWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            Common.logI("TAG", "@@@@@@@@@@ needsRead :: "+needsRead+", "+needsWrite);
            if (needsRead || needsWrite) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.info));
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.create();
        builder.show();
    }

    /**
     * Checks only the first result, which belongs to WRITE_EXTERNAL_STORAGE because it comes first
     * in the requested array. A denial shows an explanatory dialog, and nothing is retried
     * automatically.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Common.logI("Permission", "Granted");
                } else {
                    Common.logI("Permission", "Denied");
                    showMessage("This permissions are must to run this app, so please allow this permissions");
                }
                break;
        }
    }
}
