// Stand-in for the mobile ads SDK's ad listener (see MobileAds).
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdClosed() { }

    public void onAdClicked() { }
}
