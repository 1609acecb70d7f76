/*
 * Walks the launch flow once and prints what the Dashboard shows instead of asserting it: the
 * servers start, LoadingActivity runs until it finishes, and the intent it started builds
 * DashboardActivity.
 */
package com.sydetia.changednspro

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's start: the stand-ins, then the app from its launcher to the Dashboard, whose texts are printed. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        standIns
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        waitUntil { loading.isFinishing }
        // Built from the launch screen's own intent, so the Dashboard starts as it would after a
        // real launch.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(loading).nextStartedActivity).setup().get()
        println("Screen: ${dashboard.javaClass.simpleName}")
        println("Title: ${dashboard.supportActionBar?.title}")
        println("DNS 1: ${dashboard.findViewById<TextView>(R.id.editTextDNS1).text}")
        println("DNS 2: ${dashboard.findViewById<TextView>(R.id.editTextDNS2).text}")
        println("Button: ${dashboard.findViewById<TextView>(R.id.buttonActivate).text}")
    }
}
