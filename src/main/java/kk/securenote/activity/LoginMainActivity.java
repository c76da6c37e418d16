/*
 * Sends app start to the lock screen chosen in preferences: when locktype equals the enable
 * string, the saved pattern goes to LoginPatternActivity in compare mode; otherwise the text
 * password screen opens.
 */
package kk.securenote.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.inno.securenote.R;

import kk.securenote.utility.FileUtils;

public class LoginMainActivity extends AppCompatActivity {

    private static final int REQ_ENTER_PATTERN = 2;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("kk", MODE_PRIVATE);
        // A missing preference defaults to the disable string, so the password screen is used
        // until a pattern is turned on.
        String lockType = prefs.getString("locktype", getString(R.string.disable));
        if(lockType.equals(getString(R.string.enable))) {
            char[] pattern = FileUtils.readPatternData(LoginMainActivity.this);
            Intent intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, LoginMainActivity.this, LoginPatternActivity.class);
            intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);
            startActivityForResult(intent, REQ_ENTER_PATTERN);
        }
        else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing in both branches keeps this routing screen out of the back stack.
        finish();
    }
}
