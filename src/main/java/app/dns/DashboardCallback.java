/*
 * Reacts to interstitial ad events for the dashboard activity by writing that activity's fields. A
 * load failure raises its reload flag, and a close swaps in a new interstitial and starts loading
 * it.
 */
package app.dns;

import com.google.android.gms.ads.AdListener;
import com.sydetia.changednspro.DashboardActivity;

public final class DashboardCallback extends AdListener {
    public final DashboardActivity activity;

    public DashboardCallback(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        this.activity.reloadPending = true;
    }

    @Override
    public void onAdClosed() {
        this.activity.interstitialAd = DashboardActivity.createInterstitial(this.activity);
        DashboardActivity.loadInterstitial(this.activity);
    }
}
