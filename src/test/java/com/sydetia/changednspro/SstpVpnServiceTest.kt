/*
 * Robolectric tests of SstpVpnService against the local ProviderServer. The service is created and
 * started on an intent, and the test idles the main looper until the server has a new session,
 * that session has ended and the service has stopped itself. The test then reads what the server
 * recorded for that session.
 */
package com.sydetia.changednspro

import android.content.Intent
import android.widget.Button
import app.dns.ServiceAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import standin.ProviderServer

@RunWith(RobolectricTestRunner::class)
class SstpVpnServiceTest {
    @Before
    fun storeTheHost() {
        standIns
        prefs.edit().putString("HOST", "CA01.dns-provider.example").apply()
    }

    /** Runs the service on the intent until the stand-in has seen its session end and the service has stopped itself. */
    private fun sessionOf(intent: Intent): ProviderServer.Session {
        // Counting first tells the new session apart from those of earlier tests, as the server's
        // list spans the whole run.
        val before = standIns.sessions.size
        val service = Robolectric.buildService(SstpVpnService::class.java, intent).create().startCommand(0, 1).get()
        waitUntil { standIns.sessions.size > before && standIns.sessions.last().ended && shadowOf(service).isStoppedBySelf }
        return standIns.sessions.last()
    }

    @Test
    fun dashboardsConnectSetsUpTheCallThenEndsItWithoutAnInterface() {
        // VPN consent was given before
        ShadowVpnService.setPrepareResult(null)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<Button>(R.id.buttonActivate).performClick()
        // The button's click only records the service intent; here it is taken from the
        // application and run by hand.
        val session = sessionOf(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertEquals("YOUR_USERNAME", session.user)
        assertTrue(session.address!!.startsWith("10.8.0."))
        assertTrue(session.bindingValid)
        // Robolectric's VpnService gives no interface, so the service ends the call
        assertTrue(session.disconnected)
    }

    @Test
    fun aWrongPasswordEndsTheSessionAndTheService() {
        // This password doesn't match the server's entry for the user, so PAP fails: no user or
        // address is recorded, yet the session still ends with a disconnect.
        prefs.edit().putString("USERNAME", "YOUR_USERNAME").putString("PASSWORD", "wrong").apply()
        val connect = Intent(RuntimeEnvironment.getApplication(), SstpVpnService::class.java).setAction(ServiceAction.ACTION_CONNECT.action)
        val session = sessionOf(connect)
        assertNull(session.user)
        assertNull(session.address)
        assertTrue(session.disconnected)
    }
}
