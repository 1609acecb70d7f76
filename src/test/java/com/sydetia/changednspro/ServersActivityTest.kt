/*
 * Robolectric tests of the server list screen, each starting from the served server list stored in
 * preferences. The screen first shows the raw list, then swaps in a ServerDetailAdapter of
 * resolved nodes and latencies once its background work reaches the main looper. The helpers wait
 * for that swap, read rows by building adapter views, and drive menus, dialogs and pull-to-refresh
 * as a user would. The static MobileAds.loadOutcome decides how ad loads answer, and it is reset
 * to LOADED after every test.
 */
package com.sydetia.changednspro

import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dns.PingColors
import app.dns.ServerDetailAdapter
import app.dns.ServerListAdapter
import app.dns.ServerListAdapter2
import app.dns.ServiceAction
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ServersActivityTest {
    /**
     * The rows the three resolving nodes give after analysis, in name order; tests compare sorted
     * copies wherever no sort has set the order.
     */
    private val nodes = listOf("CA01 → 127.0.0.3", "DE03 → 127.0.0.5", "US02 → 127.0.0.4")

    @Before
    fun storeTheServedList() {
        standIns
        prefs.edit().putString("DNSSERVERLIST", File("stubs/servers/dnsserverlist").readText()).apply()
    }

    @After
    fun loadAdsAgain() {
        MobileAds.loadOutcome = MobileAds.Outcome.LOADED
    }

    private fun analysed(): Pair<ServersActivity, ListView> {
        val activity = Robolectric.buildActivity(ServersActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        // Returns once the list holds a ServerDetailAdapter, the adapter the analysed rows come
        // in.
        waitUntil { list.adapter is ServerDetailAdapter }
        return activity to list
    }

    /**
     * Every row view is built afresh, with no view to recycle, so rows off screen are read as
     * well.
     */
    private fun ListView.column(id: Int) = (0 until adapter.count).map { adapter.getView(it, null, this).findViewById<TextView>(id) }

    private fun ListView.names() = column(R.id.hostname).map { it.text.toString() }

    /**
     * Fires the listener a pull gesture would, read by reflection from SwipeRefreshLayout's
     * private mListener field, so it depends on that field's name.
     */
    private fun refresh(activity: ServersActivity) =
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(activity.findViewById(R.id.pullToRefresh), "mListener").onRefresh()

    private fun choose(list: ListView) {
        list.performItemClick(null, 0, 0)
        latestDialog().press(BUTTON_POSITIVE)
    }

    @Test
    fun analysisShowsTheRawListThenEachResolvedNodeWithItsLatency() {
        // Only create() runs, so the checks below see the screen before the main looper has
        // handled anything the analysis posts.
        val activity = Robolectric.buildActivity(ServersActivity::class.java).create().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        // Until the main looper runs again, the list is the raw one
        assertTrue(list.adapter is ServerListAdapter)
        val ca = (0 until list.adapter.count).first { (list.adapter.getItem(it) as String).contains("CA01") }
        val row = list.adapter.getView(ca, null, list)
        assertEquals(listOf("CA01", "Canada Toronto", "Stand-in node", "... ms"),
            listOf(R.id.hostname, R.id.location, R.id.description, R.id.lacenty).map { row.findViewById<TextView>(it).text.toString() })
        assertNotNull(row.findViewById<ImageView>(R.id.flags).drawable)

        waitUntil { list.adapter is ServerDetailAdapter }
        // The node whose name resolves nowhere is left out
        assertEquals(nodes, list.names().sorted())
        assertEquals("3 nodes & 3+ servers", activity.supportActionBar!!.title)
        // Each latency reads like "123 ms": three digits, and the colour PingColors gives for 123
        // must be the text colour.
        list.column(R.id.lacenty).forEach {
            assertTrue(it.text.matches(Regex("\\d{3} ms")))
            assertEquals(Color.parseColor(PingColors.colorForPing(it.text.take(3).toString().toInt())), it.currentTextColor)
        }
    }

    @Test
    fun sortsOrderTheListAndAskToWaitWhileItIsMeasured() {
        val (activity, list) = analysed()
        shadowOf(activity).clickMenuItem(R.id.action_sortbynameaz)
        assertEquals(nodes, list.names())
        shadowOf(activity).clickMenuItem(R.id.action_sortbynameza)
        assertEquals(nodes.reversed(), list.names())
        shadowOf(activity).clickMenuItem(R.id.action_shuffe)
        assertEquals(nodes, list.names().sorted())
        shadowOf(activity).clickMenuItem(R.id.action_sortbylacenty)
        // The latency sort swaps in exactly ServerListAdapter2, and its rows come out in ascending
        // text order, which is numeric order because every latency has three digits.
        assertEquals(ServerListAdapter2::class.java, list.adapter.javaClass)
        val latencies = list.column(R.id.lacenty).map { it.text.toString() }
        assertEquals(latencies.sorted(), latencies)

        // After a refresh the analysis runs again, and while it does, each of the four sort items
        // shows the wait toast, four new toasts in all.
        refresh(activity)
        val toasts = ShadowToast.shownToastCount()
        listOf(R.id.action_sortbynameaz, R.id.action_sortbynameza, R.id.action_shuffe, R.id.action_sortbylacenty).forEach {
            shadowOf(activity).clickMenuItem(it)
            assertEquals("Please wait a moment...", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(toasts + 4, ShadowToast.shownToastCount())
        waitUntil { list.adapter is ServerDetailAdapter }
    }

    @Test
    fun filterKeepsTheServersAtOrUnderTheLatencyAndRefusesZero() {
        val (activity, list) = analysed()
        val latencies = list.column(R.id.lacenty).map { it.text.take(3).toString().toInt() }
        fun filter(value: String) {
            shadowOf(activity).clickMenuItem(R.id.action_filterbylacenty)
            val found = ArrayList<View>()
            // The field is found as the single dialog view whose text contains 999; single() fails
            // if there are none or several.
            latestDialog().window!!.decorView.findViewsWithText(found, "999", View.FIND_VIEWS_WITH_TEXT)
            (found.single() as EditText).setText(value)
            latestDialog().press(BUTTON_POSITIVE)
        }
        filter(latencies.min().toString())
        // With latencies 120, 150 and 180, filtering at the minimum 120 keeps one row and the
        // title reads "Server list 1 nodes".
        val kept = latencies.count { it <= latencies.min() }
        assertEquals(kept, list.adapter.count)
        assertEquals("Server list $kept nodes", activity.supportActionBar!!.title)
        // Zero is refused with a toast, and the earlier filter's rows stay.
        filter("0")
        assertEquals("Invalid value!", ShadowToast.getTextOfLatestToast())
        assertEquals(kept, list.adapter.count)
    }

    @Test
    fun searchFiltersTheRowsAndWaitsForTheAnalysis() {
        val (activity, list) = analysed()
        val menu = activity.findViewById<Toolbar>(R.id.toolbarserverlist).menu
        val search = menu.findItem(R.id.action_search).actionView as SearchView
        // The lower-case query finds the US02 row, so matching ignores case.
        search.setQuery("us02", false)
        assertEquals(listOf("US02 → 127.0.0.4"), list.names())
        // With the analysis running again after a refresh, a query brings a dialog asking to wait
        // instead of filtering.
        refresh(activity)
        search.setQuery("ca", false)
        assertEquals("You should wait until analysis is complete and then use filter feature!", latestDialog().message())
        waitUntil { list.adapter is ServerDetailAdapter }
    }

    @Test
    fun reloadAfterItsConfirmAndPullToRefreshMeasureAgain() {
        val (activity, list) = analysed()
        shadowOf(activity).clickMenuItem(R.id.action_reload)
        // Taken before confirming, so the wait below can tell the new measured adapter from this
        // one, since both are ServerDetailAdapter.
        val measured = list.adapter
        latestDialog().press(BUTTON_POSITIVE)
        waitUntil { list.adapter is ServerDetailAdapter && list.adapter !== measured }
        refresh(activity)
        assertTrue(list.adapter is ServerListAdapter)
        waitUntil { list.adapter is ServerDetailAdapter }
        assertEquals(nodes, list.names().sorted())
    }

    @Test
    fun selectingAServerShowsTheRewardedAdThenStoresItsHost() {
        val (activity, list) = analysed()
        // The first four characters of a row name are the node, e.g. CA01, and the host stored on
        // choosing it is CA01.nodes.example.
        val name = list.names()[0].take(4)
        list.performItemClick(null, 0, 0)
        assertEquals("Ad will appear before selecting a server, do you want choose server $name?", latestDialog().message())
        latestDialog().press(BUTTON_POSITIVE)
        assertEquals("$name.nodes.example", prefs.getString("HOST", null))
        assertEquals("Selected $name.nodes.example", ShadowToast.getTextOfLatestToast())
        assertEquals(ServiceAction.ACTION_DISCONNECT.action, nextServiceAction())
        assertOpens(DashboardActivity::class.java, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutALoadedAdEachTapAsksToRetryAndTheThirdLoadsAgain() {
        // PENDING leaves every load unanswered, so the first two choices get the retry toast; once
        // loads answer again, the third choice still stores no host and the fourth stores one.
        MobileAds.loadOutcome = MobileAds.Outcome.PENDING
        val (_, list) = analysed()
        choose(list)
        choose(list)
        assertEquals("Please try again a few seconds, ads loading ...", ShadowToast.getTextOfLatestToast())
        MobileAds.loadOutcome = MobileAds.Outcome.LOADED
        choose(list)
        assertNull(prefs.getString("HOST", null))
        choose(list)
        assertTrue(prefs.getString("HOST", "")!!.endsWith(".nodes.example"))
    }

    @Test
    fun anAdThatFailedToLoadGivesTheMaintenanceNotice() {
        // A failed load answers at once, so the very first choice gets the maintenance dialog and
        // no host is stored.
        MobileAds.loadOutcome = MobileAds.Outcome.FAILED
        val (_, list) = analysed()
        choose(list)
        assertEquals("Ad system is under maintenance, please try again at another time.", latestDialog().message())
        assertNull(prefs.getString("HOST", null))
    }

    @Test
    fun closeAndBackReturnToTheDashboard() {
        val (activity, _) = analysed()
        shadowOf(activity).clickMenuItem(R.id.action_close)
        assertOpens(DashboardActivity::class.java, shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
        activity.onBackPressed()
        assertOpens(DashboardActivity::class.java, shadowOf(activity).nextStartedActivity)
    }
}
