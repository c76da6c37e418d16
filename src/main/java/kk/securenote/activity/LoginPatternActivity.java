/*
 * Styles the library's pattern lock screen with app colours and an icon, and supplies its
 * callbacks. A successful pattern opens NotesListActivity after the same storage permission check
 * LoginActivity uses. The number lock and forgot-pattern actions switch to LoginActivity with the
 * fromPatternLock extra, which makes its link back here visible.
 */
package kk.securenote.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.inno.securenote.R;
import com.kk.android.lockpattern.LockPatternActivity;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.utility.Common;

public class LoginPatternActivity extends LockPatternActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackgroundColor(getResources().getColor(R.color.topbar_color));
        setImageLogo(R.drawable.lock_screen_icon);
    }

    @Override
    public void info_click() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    @Override
    public void more_apps_click() {
        StoreUtils.openMoreApps(this);
    }

    @Override
    public void forget_click() {
        showWarningMessage();
    }

    /**
     * The forgot-pattern dialog has only an OK button, and it takes the same path as the number
     * lock action, to the text password screen.
     */
    private void showWarningMessage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.info));
        builder.setMessage(getString(R.string.forgot_pattern_msg));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                number_lock_click();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void number_lock_click() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("fromPatternLock", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        this.finish();
    }

    @Override
    public void patternSuccess() {
        Common.logI("TAG", "@@@@@@@@@ patternSuccess()");
        if(checkPermission())
            return;

        startActivity(new Intent(this, NotesListActivity.class));
        this.finish();
    }

    private static final int PERMISSION_REQUEST_CODE = 2909;
    /**
     * Same check as in LoginActivity: true means a request for write and read access was just
     * issued on Android 6.0 or later.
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
