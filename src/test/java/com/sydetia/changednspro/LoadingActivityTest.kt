/*
 * Robolectric tests of the launch screen: each builds and resumes LoadingActivity, idles the main
 * looper until the activity finishes itself, and only then reads what it left: the service intent
 * it sent, the lists and host in the default preferences, and the next activity it started. The
 * shared ProviderServer is touched first so it listens before any launch; because one instance
 * serves the whole run, a test that turns its lists off restores them in finally.
 */
package com.sydetia.changednspro

import app.dns.ServiceAction
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {
    @Before
    fun startStandIns() {
        standIns
    }

    private fun launch(): LoadingActivity {
        val activity = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }
        return activity
    }

    @Test
    fun launchStopsTheVpnStoresBothListsAndTheDefaultHostThenOpensTheDashboard() {
        val activity = launch()
        assertEquals(ServiceAction.ACTION_DISCONNECT.action, nextServiceAction())
        assertEquals(File("stubs/servers/dnslist").readText(), prefs.getString("DNSLIST", null))
        assertEquals(File("stubs/servers/dnsserverlist").readText(), prefs.getString("DNSSERVERLIST", null))
        assertEquals("CA01.dns-provider.example", prefs.getString("HOST", null))
        assertOpens(DashboardActivity::class.java, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun launchKeepsAStoredHost() {
        // A host stored beforehand survives the launch, whereas the first test, with none stored,
        // sees a default written.
        prefs.edit().putString("HOST", "US02.nodes.example").apply()
        launch()
        assertEquals("US02.nodes.example", prefs.getString("HOST", null))
    }

    @Test
    fun aListServerThatFailsLeavesTheStoredListsAndStillOpensTheDashboard() {
        prefs.edit().putString("DNSLIST", "stored").apply()
        standIns.listsServed = false
        try {
            val activity = launch()
            assertEquals("stored", prefs.getString("DNSLIST", null))
            assertOpens(DashboardActivity::class.java, shadowOf(activity).nextStartedActivity)
        } finally {
            standIns.listsServed = true
        }
    }
}
