/*
 * Helpers shared by the Robolectric tests: one lazily started ProviderServer, the app's default
 * preferences, a wait that drives the main looper, and readers for the last started service, the
 * latest dialog and a started activity's class. Results of background work reach views only when
 * the main looper is idled, so tests wait with waitUntil rather than by sleeping.
 */
package com.sydetia.changednspro

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ProviderServer

/** The stand-in servers, started once for the whole run, knowing the user that the Dashboard stores. */
val standIns by lazy { ProviderServer(mapOf("YOUR_USERNAME" to "YOUR_PASSWORD")) }

val prefs: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

/** Lets the main looper run what the app's background coroutines hand it, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a pass that succeeds is still taken; after 20 seconds
        // the call fails with "timed out".
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

fun nextServiceAction(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.action

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

fun Dialog.press(which: Int) {
    ((this as? AlertDialog)?.getButton(which) ?: (this as android.app.AlertDialog).getButton(which)).performClick()
    // The dialog hands the click to its listener through the main looper
    shadowOf(Looper.getMainLooper()).idle()
}

fun assertOpens(activity: Class<*>, intent: Intent?) = assertEquals(activity.name, intent?.component?.className)
