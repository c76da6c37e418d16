// Stands in for the ads SDK (com.google.android.gms.ads): listener of ad events.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
