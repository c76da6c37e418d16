/*
 * Keeps a static reference to the running Application and sets up the store, ads and VM policy
 * once at process start.
 */
package kk.securenote.activity;

import android.app.Application;
import android.os.StrictMode;

import kk.securenote.androidutils.StoreUtils;
import kk.securenote.utility.AdsUtils;

public class MyApplication extends Application {

    private static MyApplication mContext;
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        StoreUtils.initStoreName(0);
        AdsUtils.enableTestDevice();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static MyApplication getInstance() {
        return mContext;
    }
}
