// Stand-in for the mobile ads SDK's rewarded-ad callback (see MobileAds).
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the SDK's failed-to-show callback.
 */
public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() { }

    public void onRewardedAdClosed() { }

    public void onUserEarnedReward(RewardItem rewardItem) { }
}
