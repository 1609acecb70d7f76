// Stand-in for the mobile ads SDK's reward (see MobileAds).
package com.google.android.gms.ads.rewarded;

/**
 * Has no type or amount, unlike the SDK's.
 */
public interface RewardItem { }
