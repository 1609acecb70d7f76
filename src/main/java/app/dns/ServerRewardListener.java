/*
 * Rewarded-ad callback for the server list screen. When the user earns the reward, it saves the
 * selected host as the "HOST" preference and confirms with a toast. It then asks the VPN service
 * to disconnect and opens the dashboard with a fade.
 */
package app.dns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.sydetia.changednspro.DashboardActivity;
import com.sydetia.changednspro.ServersActivity;
import com.sydetia.changednspro.SstpVpnService;

import kotlin.Pair;

import org.jetbrains.anko.AnkoInternals;
import org.jetbrains.anko.AnkoKt;

public final class ServerRewardListener extends RewardedAdCallback {
    public final ServersActivity activity;

    public ServerRewardListener(ServersActivity serversActivity) {
        this.activity = serversActivity;
    }

    @Override
    public void onRewardedAdClosed() {
        // Both closing and opening an ad request another rewarded ad.
        this.activity.loadRewardedAd();
    }

    @Override
    public void onRewardedAdOpened() {
        this.activity.loadRewardedAd();
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the value is not yet guaranteed to be on disk.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).edit();
        edit.putString("HOST", this.activity.selectedHost);
        edit.apply();
        AnkoKt.toast(this.activity, "Selected " + this.activity.selectedHost);
        Context applicationContext = this.activity.getApplicationContext();
        // The disconnect intent is only sent when an application context is available; the
        // dashboard still opens either way.
        if (applicationContext != null) {
            applicationContext.startService(new Intent(applicationContext, SstpVpnService.class).setAction(ServiceAction.ACTION_DISCONNECT.action));
        }
        // An empty Pair array means no extras are put on the dashboard intent.
        AnkoInternals.internalStartActivity(this.activity, DashboardActivity.class, new Pair[0]);
        this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
