/*
 * Shows the splash layout, then a background thread pauses about 750 ms, opens the login activity
 * and finishes the splash.
 */
package kk.securenote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.inno.securenote.R;

import kk.securenote.activity.LoginMainActivity;

public class SplashScreen extends Activity {

	Thread splashThread;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashxml);
		splashThread = new Thread() {
			public void run() {
				try {
					synchronized (this) {
						// wait() requires holding this thread's monitor; an interruption only ends
						// the pause early.
						wait(750);
					}
				} catch (Exception ex) {
				}
				Intent in = new Intent();
				
				in.setClass(SplashScreen.this, LoginMainActivity.class);
				startActivity(in);
				finish();
			}
		};
		splashThread.start();

	}
}
