// Stand-in for the mobile ads SDK's initialization status (see MobileAds).
package com.google.android.gms.ads.initialization;

/**
 * Has no adapter status map, unlike the SDK's.
 */
public interface InitializationStatus { }
