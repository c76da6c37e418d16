package kk.securenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import kk.securenote.stub.InnoBoxServer;
import kk.securenote.utility.Common;
import kk.securenote.utility.CroptoUtils;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import java.util.List;

/** Test helper: starts screens as Android does and follows the Intents they start. */
public class AppDriver {

    /**
     * Gives the host a device's storage layout and settings: external storage at $EXTERNAL_STORAGE (set by the
     * build), emptied, with the notes folder under it.
     */
    public static File resetStorage() {
        File sdcard = new File(System.getenv("EXTERNAL_STORAGE"));
        deleteAll(sdcard);
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        Common.systemPath = sdcard + "/.innorriorsnotes";
        // A device answers ANDROID_ID through Settings.System too (moved to Secure); the host does not.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2d7c9a1b3e4d60");
        return sdcard;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Writes a note file as the editors do: the text encrypted under Common.systemPath. */
    public static String noteFile(String fileName, String text) {
        String path = Common.systemPath + "/" + fileName;
        new File(Common.systemPath).mkdirs();
        FileUtils.writeFileContent(path, text);
        CroptoUtils.encryptAFile(new File(path), Common.key);
        return path;
    }

    /** Adds the notesdata row of a text note file (favorite 0 = starred). */
    public static void noteRow(String path, String title, String date, String category, int favorite) {
        ContentValues cv = new ContentValues();
        cv.put("filepath", path);
        cv.put("title", title);
        cv.put("dateandtime", date);
        cv.put("category", category);
        cv.put("favorite", favorite);
        cv.put("notes_or_list", 0);
        new DBCommunicator(RuntimeEnvironment.getApplication()).insertvalues(cv, "notesdata");
    }

    /** Starts the InnoBox stand-in on the port of Common.serverUrl, with an empty data folder. */
    public static InnoBoxServer startServer() throws IOException {
        File data = new File(System.getenv("EXTERNAL_STORAGE") + "/../innobox");
        deleteAll(data);
        return InnoBoxServer.start(URI.create(Common.serverUrl).getPort(), data);
    }

    /** Starts the manifest's launcher activity (ACTION_MAIN, CATEGORY_LAUNCHER). */
    public static Activity launch() throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Creates, starts and resumes the activity the Intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (up to 5 s) for the next activity that the screen starts, then starts it. */
    public static Activity follow(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        if (next == null) {
            throw new AssertionError("no activity started by " + from.getClass().getName());
        }
        return start(next);
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews (buttons and fields included), one per line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
