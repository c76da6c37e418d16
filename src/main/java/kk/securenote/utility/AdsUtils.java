/*
 * Shows banner and interstitial ads unless Common.readInAppData returns "Success". initFullAd must
 * run before showFullAd or isFullAdLoaded can return true, because both return false while the
 * shared interstitial is null. After each close the interstitial requests a new ad. showFullAd
 * uses a counter in the given SharedPreferences so that the ad shows only on every sixth call,
 * unless the call comes from pull-to-refresh. The loadAds flag gates every ad request.
 */
package kk.securenote.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils {

    /**
     * Shared interstitial created by initFullAd; it stays null until then, and also stays null
     * when the purchase record reads "Success".
     */
    public static InterstitialAd mInterstitialAd;

    private static boolean loadAds = true;

    /**
     * The banner's visibility is left as the caller set it until an ad loads. No listener is
     * attached and no request is made when the purchase record reads "Success".
     */
    public static void loadBanner(final AdView adView,Activity context) {

        if(Common.readInAppData(context).equals("Success")) {
        }else {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });

            if(loadAds) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        }

    }

    public static void initFullAd(Activity context) {
        if(Common.readInAppData(context).equals("Success")) {
        }else {
            mInterstitialAd = new InterstitialAd(context.getApplicationContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Requests the next ad as soon as one is dismissed, so a loaded ad can be
                    // ready for the next showFullAd call.
                    AdsUtils.requestNewInterstitial();

                }
            });
            requestNewInterstitial();
        }
    }

    public static boolean showFullAd(Activity context,SharedPreferences pref, boolean isFromPullToRefresh) {
        if (mInterstitialAd != null && !Common.readInAppData(context).equals("Success")) {
            // The counter starts at 1 when absent. Calls not from pull-to-refresh store 2, 3, 4, 5
            // and 6. The next call reads 6, shows the ad if it is loaded and resets the counter to
            // 1. If no ad is loaded at that point, the counter stays at 6, so the following call
            // tries again.
            int count = pref.getInt("fullad_count",1);
            Log.i("TAG","count :: " + count);
            if(isFromPullToRefresh || count >=6) {

                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    if(!isFromPullToRefresh)
                        pref.edit().putInt("fullad_count", 1).commit();
                    // Returns true only when an ad was actually shown. Pull-to-refresh calls show
                    // a loaded ad without touching the counter.
                    return true;
                }
            }else {
                if(!isFromPullToRefresh)
                    pref.edit().putInt("fullad_count", count+1).commit();
            }
        }
        return false;
    }

    public static boolean isFullAdLoaded() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    private static void requestNewInterstitial() {
        if(loadAds) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            mInterstitialAd.loadAd(adRequestBuilder.build());
        }
    }

    public static void enableTestDevice() {
    }
}
