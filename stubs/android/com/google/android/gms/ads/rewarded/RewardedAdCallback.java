// Stand-in for the mobile ads SDK's rewarded-ad callback (see MobileAds), with the SDK's short method names.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    /** The ad was closed. */
    public void a() { }

    /** The ad failed to show. */
    public void b() { }

    /** The user earned the reward. */
    public void c(RewardItem rewardItem) { }
}
