/*
 * Shows an about screen with share and two follow-us buttons, and closes itself whenever the user
 * leaves it by any route other than its own buttons or the toolbar home press. Each button handler
 * and the home press clear isHomePress before leaving, so onPause can tell an in-app exit from
 * leaving the app; when the flag is still set, onPause hands result code 1234 to the caller and
 * finishes.
 */
package kk.securenote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.inno.securenote.R;

import kk.securenote.androidutils.StoreUtils;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		setActionBarIconGone(getSupportActionBar());
		setTitle(getString(R.string.about));

		Button shareBut = (Button) findViewById(R.id.share_but);
		Button facebookBut = (Button) findViewById(R.id.facebook_but);
		Button twitterBut = (Button) findViewById(R.id.twitter_but);

		shareBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag first keeps the onPause that follows the share sheet from
				// finishing this screen.
				isHomePress = false;
				StoreUtils.shareText(AboutUsActivity.this, getString(R.string.share_us_msg));
			}
		});

		facebookBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHomePress = false;
				StoreUtils.facebookLikeUs(AboutUsActivity.this, "https://social.example/companypage");
			}
		});

		twitterBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHomePress = false;
				StoreUtils.twitterFollowUs(AboutUsActivity.this, "https://microblog.example/companypage");
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Arms the flag on every start, so a pause with no button or home press counts as leaving
		// the app.
		isHomePress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isHomePress) {
			// The caller receives 1234 as the result code with an empty Intent.
			setResult(1234, new Intent());
			this.finish();
		}
		// Re-armed after every pause, so each later pause is judged afresh.
		isHomePress = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isHomePress = false;
			this.finish();
		}
		// Returns true for every item, consuming it even when it is not home.
		return true;
	}

}
