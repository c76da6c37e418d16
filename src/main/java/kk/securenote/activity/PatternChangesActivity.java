/*
 * Reuses the lock-pattern library's pattern-creation screen, only restyling it: the parent layout
 * takes the top bar colour and the logo shows the lock screen icon.
 */
package kk.securenote.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inno.securenote.R;
import com.kk.android.lockpattern.CreatePatternActivity;

public class PatternChangesActivity extends CreatePatternActivity {

    private LinearLayout parent_relative;
    private ImageView imageLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs first because the library sets the content view there, and findViewById below needs
        // that layout.
        super.onCreate(savedInstanceState);

        parent_relative = (LinearLayout) findViewById(R.id.parent_relative);
        imageLogo = (ImageView) findViewById(R.id.imgLogo);

        parent_relative.setBackgroundColor(getResources().getColor(R.color.topbar_color));

        imageLogo.setImageResource(R.drawable.lock_screen_icon);

    }
}
