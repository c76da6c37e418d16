/*
 * Holds app-wide settings and small helpers: the storage folder, the server URL, the key used with
 * the encryption helpers, and Java-serialized files in the app's private files directory for the
 * purchase record and label list. It also builds a date string, lists device e-mail accounts and
 * checks the network. The readers swallow errors and fall back to a default: an empty string for
 * the purchase record, or four default labels for the label list.
 */
package kk.securenote.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Patterns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

public class Common {
	
	/**
	 * Hidden folder on external storage; the path is computed once, when the class loads.
	 */
	public static String systemPath = Environment.getExternalStorageDirectory() + "/.innorriorsnotes";

	/**
	 * Taken from the "innobox.url" system property, falling back to a built-in URL when the
	 * property is unset.
	 */
	public static String serverUrl = System.getProperty("innobox.url", "http://203.0.113.10/innorriors_securenotes/index.php");

	/**
	 * Key that FileUtils passes to CroptoUtils when re-encrypting notes and when reading them
	 * back.
	 */
	public static String key = "REPLACE_WITH_KEY";

    /**
     * Replaces the data3 file with one serialized String. Any failure is ignored, leaving the
     * previous content or a partial file.
     */
    public static void writeInAppData(String data, Activity context) {

        try {
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream( context.getFilesDir() + "/data3"));
            os.writeObject(data);
            os.close();
        }catch (Exception e) {

        }
    }

    public static void logI(String tag,String msg) {
    }

    /**
     * Returns the String stored by writeInAppData. It returns "" when the file is missing or
     * unreadable, or holds something other than a String. AdsUtils compares the result with
     * "Success".
     */
    public static String readInAppData(Activity activity) {
        String s = "";
        try {
            if(new File(activity.getFilesDir() + "/data3").exists()) {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream( activity.getFilesDir() + "/data3"));
                s = (String)is.readObject();
                is.close();
            }
        }catch (Exception e) {

        }
        return s;
    }

    public static void writeLabels(ArrayList<String> labels, Activity context) {
        try {
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream( context.getFilesDir() + "/labels"));
            os.writeObject(labels);
            os.close();
        }catch (Exception e) {

        }

    }

    /**
     * Returns the saved label list. When the file is missing or cannot be read, the method writes
     * the four default labels and returns them, so the first call creates the file.
     */
    public static ArrayList<String> readLabels(Activity activity) {
        try{
            if(new File(activity.getFilesDir() + "/labels").exists()) {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream( activity.getFilesDir() + "/labels"));
                Object o = is.readObject();
                is.close();
                return (ArrayList<String>)o;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        ArrayList<String> defaultLabel = new ArrayList<String>();
        defaultLabel.add("Work");
        defaultLabel.add("Personal");
        defaultLabel.add("Family");
        defaultLabel.add("Education");
        writeLabels(defaultLabel,activity);
        return defaultLabel;
    }

    public static enum CurrentFragment {
        NOTES_LIST,
        STARRED_LIST,
        MANAGE_LABELS
    }

    public static String getCurrentDate() {
        {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR) ;
            int month = cal.get(Calendar.MONTH) ;
            int day = cal.get(Calendar.DAY_OF_MONTH) ;

            // Calendar.MONTH counts from zero, so March (2) becomes 3. Day 5 of March gives "3/5/"
            // followed by the year, with no zero padding.
            month = month+1;

            String dateandtime = month +"/"+ day+"/" + year;
            return dateandtime;
        }
    }

    /*Get list of e-mail account names configured on the device.*/
    public static ArrayList<String> getConfiguredAccounts(Context context){
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        ArrayList<String> possibleEmails = new ArrayList<String>();

        for (Account account : accounts) {
            // Keeps only account names that match the e-mail address pattern. The list is empty
            // when none match.
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmails.add(account.name);
            }
        }
        return possibleEmails;
    }

    /*Check internet availablity*/
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is both available and connected. Each
        // condition queries getActiveNetworkInfo again.
        return conMgr.getActiveNetworkInfo() != null &&
                conMgr.getActiveNetworkInfo().isAvailable() &&
                conMgr.getActiveNetworkInfo().isConnected();
    }


}
