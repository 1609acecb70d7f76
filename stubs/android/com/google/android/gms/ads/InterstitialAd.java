// Stand-in for the mobile ads SDK's interstitial (see MobileAds), with the SDK's short method names. The user
// closes a shown ad at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    /** Sets the listener. */
    public void c(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(() -> {
            loaded = true;
            listener.z();
        }, () -> listener.n(AdRequest.ERROR_CODE_NO_FILL));
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.c();
    }
}
