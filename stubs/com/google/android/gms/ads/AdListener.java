// Stand-in for Google Mobile Ads' listener: the callbacks MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}
}
