// Stand-in for the mobile ads SDK, which no registry serves: no network and no ads, only the answers that the
// app's ad code waits for. A load succeeds and says so, unless a test sets loadOutcome.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public enum Outcome { LOADED, FAILED, PENDING }

    /** How every load is answered; PENDING leaves it unanswered. Only tests change it. */
    public static Outcome loadOutcome = Outcome.LOADED;

    /**
     * Completes within this call, with an empty status; the SDK initializes in the background
     * first.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() { });
    }

    public static void answer(Runnable loaded, Runnable failed) {
        if (loadOutcome == Outcome.LOADED) {
            loaded.run();
        } else if (loadOutcome == Outcome.FAILED) {
            failed.run();
        }
    }
}
