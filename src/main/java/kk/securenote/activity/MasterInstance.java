/*
 * Application subclass that keeps a static reference to itself on creation and calls
 * StoreUtils.initStoreName with 0.
 */
package kk.securenote.activity;

import android.app.Application;

import kk.securenote.androidutils.StoreUtils;

public class MasterInstance extends Application {
	private static MasterInstance mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		StoreUtils.initStoreName(0);
	}

	public static MasterInstance getInstance() {
		return mContext;
	}
}
