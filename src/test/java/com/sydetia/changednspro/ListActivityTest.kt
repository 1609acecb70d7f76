/*
 * Runs ListActivity against the provider list read from stubs/servers/dnslist into DNSLIST. Before
 * the ping the list uses DnsListAdapter with "... ms" in each row; after it, DnsListAdapter2 with
 * latencies sorted ascending. Choosing a provider, back and up, and the PingColors bands are
 * checked too.
 */
package com.sydetia.changednspro

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Color
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.dns.AppState
import app.dns.DnsListAdapter
import app.dns.DnsListAdapter2
import app.dns.PingColors
import app.dns.ServiceAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListActivityTest {
    @Before
    fun storeTheServedList() {
        standIns
        // Stored before each test, so every ListActivity reads the same three providers.
        prefs.edit().putString("DNSLIST", File("stubs/servers/dnslist").readText()).apply()
    }

    /**
     * Builds the row through the adapter directly, so it works whichever adapter is set.
     */
    private fun ListView.row(position: Int, id: Int) = adapter.getView(position, null, this).findViewById<TextView>(id)

    private fun pinged(): Pair<ListActivity, ListView> {
        val activity = Robolectric.buildActivity(ListActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        // The ping runs in the background; the list gets DnsListAdapter2 once it finishes.
        waitUntil { list.adapter is DnsListAdapter2 }
        return activity to list
    }

    @Test
    fun listShowsEachProviderBeforeThePing() {
        // Only created, so the rows can be read before the pinged list replaces them.
        val activity = Robolectric.buildActivity(ListActivity::class.java).create().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        assertTrue(list.adapter is DnsListAdapter)
        assertEquals(3, list.adapter.count)
        assertEquals("Stand-in DNS", list.row(0, R.id.provider).text)
        assertEquals("127.0.0.2", list.row(0, R.id.dns1).text)
        assertEquals("127.0.0.3", list.row(0, R.id.dns2).text)
        assertEquals("... ms", list.row(0, R.id.lacenty).text)
        waitUntil { list.adapter is DnsListAdapter2 }
    }

    @Test
    fun pingTimesTheProvidersAndSortsThemByLatency() {
        val (_, list) = pinged()
        // The provider whose dns1 is too short is left out; the one that refuses gets 999
        assertEquals(2, list.adapter.count)
        val answered = list.adapter.getItem(0) as String
        // Each entry starts with a three-digit latency; the provider that answers comes first,
        // under 999.
        assertTrue(answered.take(3).toInt() < 999)
        // After the first comma the entry is the DNSLIST entry unchanged, port prefix included.
        assertEquals("443 Stand-in DNS,127.0.0.2,127.0.0.3", answered.substringAfter(","))
        assertEquals("999 ms,053 Closed DNS,127.0.0.6,127.0.0.7", list.adapter.getItem(1))
        assertEquals("Stand-in DNS", list.row(0, R.id.provider).text)
        val latency = list.row(0, R.id.lacenty)
        assertEquals(answered.substringBefore(","), latency.text)
        // The colour must match PingColors for the same three digits the adapter parses.
        assertEquals(Color.parseColor(PingColors.colorForPing(answered.take(3).toInt())), latency.currentTextColor)
    }

    @Test
    fun choosingAProviderStoresItsPairStopsTheVpnAndOpensTheDashboard() {
        val (activity, list) = pinged()
        list.performItemClick(null, 0, 0)
        assertEquals("Do you want choose Stand-in DNS with combo 2 address: 127.0.0.2 and 127.0.0.3?", latestDialog().message())
        // Cancelling stores nothing and opens nothing.
        latestDialog().press(BUTTON_NEGATIVE)
        assertNull(prefs.getString("SETUPDNS1", null))
        assertNull(shadowOf(activity).nextStartedActivity)

        list.performItemClick(null, 0, 0)
        // Confirming stores the pair in preferences and AppState, sends a disconnect and opens a
        // dashboard showing the new pair.
        latestDialog().press(BUTTON_POSITIVE)
        assertEquals("127.0.0.2", prefs.getString("SETUPDNS1", null))
        assertEquals("127.0.0.3", prefs.getString("SETUPDNS2", null))
        assertEquals("127.0.0.2", AppState.currentHost)
        assertEquals("127.0.0.3", AppState.currentProvider)
        assertEquals(ServiceAction.ACTION_DISCONNECT.action, nextServiceAction())
        val intent = shadowOf(activity).nextStartedActivity
        assertOpens(DashboardActivity::class.java, intent)
        // The started intent builds the dashboard, which must read the pair just stored.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        assertEquals("127.0.0.2", dashboard.findViewById<EditText>(R.id.editTextDNS1).text.toString())
        assertEquals("127.0.0.3", dashboard.findViewById<EditText>(R.id.editTextDNS2).text.toString())
    }

    @Test
    fun backAndUpReturnToTheDashboard() {
        val (activity, _) = pinged()
        activity.onBackPressed()
        assertOpens(DashboardActivity::class.java, shadowOf(activity).nextStartedActivity)
        activity.onSupportNavigateUp()
        assertOpens(DashboardActivity::class.java, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun pingColoursFollowTheirBandsAndEdges() {
        // Each edge is tested from both sides, e.g. 400 gives #6F3030 and 401 #333333, so a band
        // includes its upper bound; 0 shares #333333 with values over 400, while -5 falls in the
        // lowest band with 1 to 10.
        mapOf(
            0 to "#333333", 401 to "#333333", 400 to "#6F3030", 391 to "#6F3030", 390 to "#783030",
            201 to "#FF3030", 200 to "#F09000", 101 to "#609000", 100 to "#0090A0", 11 to "#009020",
            10 to "#009010", 1 to "#009010", -5 to "#009010"
        ).forEach { (ms, colour) -> assertEquals("$ms ms", colour, PingColors.colorForPing(ms)) }
    }
}
