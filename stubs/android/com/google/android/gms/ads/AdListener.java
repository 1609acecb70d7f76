// Stand-in for the mobile ads SDK's ad listener (see MobileAds), with the SDK's short method names.
package com.google.android.gms.ads;

public class AdListener {
    /** The ad has loaded. */
    public void z() { }

    /** The ad failed to load, with the SDK's error code. */
    public void n(int errorCode) { }

    /** The ad was closed. */
    public void c() { }

    /** The ad was clicked. */
    public void F() { }
}
