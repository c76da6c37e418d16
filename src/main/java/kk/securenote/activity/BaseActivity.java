package kk.securenote.activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	// Cleared before opening another screen or app, so the next onPause is not taken as leaving.
	public boolean isHomePress;

	// Shows the Up arrow without the app icon; subclasses handle android.R.id.home.
	public void setActionBarIconGone(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
}
