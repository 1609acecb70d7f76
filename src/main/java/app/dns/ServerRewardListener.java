package app.dns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.Utils;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.sydetia.changednspro.DashboardActivity;
import com.sydetia.changednspro.ServersActivity;
import com.sydetia.changednspro.SstpVpnService;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoInternals;
import org.jetbrains.anko.AnkoKt;

public final class ServerRewardListener extends RewardedAdCallback {
    public final ServersActivity activity;

    public ServerRewardListener(ServersActivity serversActivity) {
        this.activity = serversActivity;
    }

    @Override
    public void onRewardedAdClosed() {
        int i = ServersActivity.DEFAULT_VALUE;
        // Both closing and opening an ad request another rewarded ad.
        this.activity.loadRewardedAd();
    }

    @Override
    public void onRewardedAdOpened() {
        int i = ServersActivity.DEFAULT_VALUE;
        this.activity.loadRewardedAd();
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Intrinsics.checkNotNullParameter(rewardItem, "rewardItem");
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).edit();
        Intrinsics.checkNotNullExpressionValue(edit, "prefs.edit()");
        // apply() updates the in-memory preferences at once but writes to disk asynchronously.
        edit.putString("HOST", this.activity.selectedHost);
        edit.apply();
        Activity activity = this.activity;
        AnkoKt.toast(activity, Utils.newBuilderWith("Selected ").append(this.activity.selectedHost).toString());
        Activity activity2 = this.activity;
        Context applicationContext = activity2.getApplicationContext();
        if (applicationContext != null) {
            // The action string matches ServiceAction.ACTION_DISCONNECT; both must change
            // together.
            applicationContext.startService(new Intent(activity2.getApplicationContext(), SstpVpnService.class).setAction("com.example.changednspro.STOP"));
        }
        AnkoInternals.internalStartActivity(activity2, DashboardActivity.class, new Pair[0]);
        // overridePendingTransition only affects a transition started just before it, so it must
        // stay after the navigation call.
        activity2.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
