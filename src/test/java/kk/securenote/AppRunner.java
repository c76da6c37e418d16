package kk.securenote;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host as a user does: the launcher activity, the splash hands on, and the
 * screen reached is printed with its visible texts. Run: mvn -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        AppDriver.resetStorage();
        Activity activity = AppDriver.launch();
        do {
            activity = AppDriver.follow(activity);
        } while (activity.isFinishing());
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.print(AppDriver.visibleTexts(activity));
    }
}
