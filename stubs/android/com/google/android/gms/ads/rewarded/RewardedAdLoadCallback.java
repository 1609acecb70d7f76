// Stand-in for the mobile ads SDK's rewarded-ad load callback (see MobileAds).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() { }

    public void onRewardedAdFailedToLoad(LoadAdError error) { }
}
