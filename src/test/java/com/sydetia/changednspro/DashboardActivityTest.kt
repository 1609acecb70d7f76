/*
 * Drives DashboardActivity under Robolectric through its DNS pair fields, the activate button and
 * VPN consent, the interstitial and banner ads, the menu, dialogs and navigation. Each test builds
 * a fresh activity with open() and checks what it leaves in the shared preferences, AppState,
 * started services and activities, toasts and dialogs. MobileAds.loadOutcome decides how ads load
 * for activities made after it changes.
 */
package com.sydetia.changednspro

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.dns.AppState
import app.dns.ServiceAction
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    @After
    fun loadAdsAgain() {
        // Tests that set FAILED would otherwise leave it for the tests after them.
        MobileAds.loadOutcome = MobileAds.Outcome.LOADED
    }

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    private fun open() = Robolectric.buildActivity(DashboardActivity::class.java).setup()

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun firstRunStoresTheDefaultPairAndLaterRunsShowTheStoredOne() {
        val first = open().get()
        assertEquals(listOf("8.8.8.8", "8.8.4.4"), listOf(first.text(R.id.editTextDNS1), first.text(R.id.editTextDNS2)))
        assertEquals(listOf("8.8.8.8", "8.8.4.4"), listOf(prefs.getString("SETUPDNS1", null), prefs.getString("SETUPDNS2", null)))
        // apply() suffices because the next activity reads the same in-memory preferences.
        prefs.edit().putString("SETUPDNS1", "127.0.0.2").putString("SETUPDNS2", "127.0.0.3").apply()
        val later = open().get()
        assertEquals(listOf("127.0.0.2", "127.0.0.3"), listOf(later.text(R.id.editTextDNS1), later.text(R.id.editTextDNS2)))
        // currentHost takes dns1 and currentProvider takes dns2.
        assertEquals(listOf("127.0.0.2", "127.0.0.3"), listOf(AppState.currentHost, AppState.currentProvider))
    }

    @Test
    fun customBoxEnablesBothFieldsABlankFieldRestoresTheStoredPairAndATypedPairIsStored() {
        val activity = open().get()
        val dns1 = activity.findViewById<EditText>(R.id.editTextDNS1)
        val dns2 = activity.findViewById<EditText>(R.id.editTextDNS2)
        val custom = activity.findViewById<CheckBox>(R.id.checkBoxCustom)
        // The first click enables both fields and puts the cursor at the end of dns1.
        custom.performClick()
        assertTrue(dns1.isEnabled && dns2.isEnabled)
        assertEquals(dns1.text.length, dns1.selectionStart)
        // Unchecking with a blank field puts the stored pair back rather than saving it.
        dns2.setText("")
        custom.performClick()
        assertFalse(dns1.isEnabled || dns2.isEnabled)
        assertEquals("8.8.4.4", dns2.text.toString())

        custom.performClick()
        dns1.setText("127.0.0.4")
        dns2.setText("127.0.0.5")
        // Unchecking with both fields filled stores the typed pair and updates AppState.
        custom.performClick()
        assertEquals(listOf("127.0.0.4", "127.0.0.5"), listOf(prefs.getString("SETUPDNS1", null), prefs.getString("SETUPDNS2", null)))
        assertEquals(listOf("127.0.0.4", "127.0.0.5"), listOf(AppState.currentHost, AppState.currentProvider))
    }

    @Test
    fun activateConnectsAndDeactivateDisconnects() {
        // The host appears in the toast, so it is stored before the activity opens.
        prefs.edit().putString("HOST", "CA01.dns-provider.example").apply()
        // VPN consent was given before
        ShadowVpnService.setPrepareResult(null)
        val controller = open()
        val activity = controller.get()
        val button = activity.findViewById<Button>(R.id.buttonActivate)
        val firstAd = activity.interstitialAd
        // One click writes these literal credentials, starts the service with the connect action,
        // raises the toast and swaps the interstitial.
        button.performClick()
        assertEquals("DEACTIVATE", button.text.toString())
        // The background is a plain colour: colorAccent while active, colorPrimary while not.
        assertEquals(activity.getColor(R.color.colorAccent), (button.background as ColorDrawable).color)
        assertEquals("YOUR_USERNAME", prefs.getString("USERNAME", null))
        assertEquals("YOUR_PASSWORD", prefs.getString("PASSWORD", null))
        assertEquals(ServiceAction.ACTION_CONNECT.action, nextServiceAction())
        // The toast names both DNS servers and the stored host.
        assertEquals("Activate DNS 8.8.8.8 & 8.8.4.4 using secure SSTP CA01.dns-provider.example", ShadowToast.getTextOfLatestToast())
        // The loaded interstitial was shown and closed, and a new one is loaded in its place
        assertNotSame(firstAd, activity.interstitialAd)
        assertTrue(activity.interstitialAd!!.isLoaded)

        button.performClick()
        assertEquals("ACTIVATE", button.text.toString())
        assertEquals(activity.getColor(R.color.colorPrimary), (button.background as ColorDrawable).color)
        assertEquals(ServiceAction.ACTION_DISCONNECT.action, nextServiceAction())
        // Destroying the activity sends another disconnect, with the VPN already off.
        controller.destroy()
        assertEquals(ServiceAction.ACTION_DISCONNECT.action, nextServiceAction())
    }

    @Test
    fun activateConnectsOnlyOnceTheVpnConsentIsGiven() {
        // A non-null prepare intent means consent is still needed, so the click asks for it and
        // starts no service.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        val activity = open().get()
        activity.findViewById<Button>(R.id.buttonActivate).performClick()
        assertNull(nextServiceAction())
        val consent = shadowOf(activity).nextStartedActivityForResult
        // Returning RESULT_OK for the consent request starts the connect.
        shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, null)
        assertEquals(ServiceAction.ACTION_CONNECT.action, nextServiceAction())
    }

    @Test
    fun anInterstitialThatFailedIsMadeAgainAndLoadedOnTheNextTap() {
        // With loading failing, the activity marks a reload as pending.
        MobileAds.loadOutcome = MobileAds.Outcome.FAILED
        val activity = open().get()
        assertTrue(activity.reloadPending)
        val failedAd = activity.interstitialAd
        MobileAds.loadOutcome = MobileAds.Outcome.LOADED
        // The next tap builds a new interstitial and loads it, clearing the flag.
        activity.findViewById<Button>(R.id.buttonActivate).performClick()
        assertFalse(activity.reloadPending)
        assertNotSame(failedAd, activity.interstitialAd)
        assertTrue(activity.interstitialAd!!.isLoaded)
    }

    @Test
    fun changeLinkExplainsAndNextOpensTheServerList() {
        val activity = open().get()
        activity.findViewById<TextView>(R.id.textViewChange).performClick()
        assertTrue(latestDialog().message().startsWith("Switching servers closest to you"))
        latestDialog().press(BUTTON_POSITIVE)
        assertOpens(ServersActivity::class.java, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun listButtonOpensTheProviderList() {
        val activity = open().get()
        activity.findViewById<Button>(R.id.buttonList).performClick()
        // The list button opens ListActivity directly, with no dialog first.
        assertOpens(ListActivity::class.java, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun menuOpensTheAboutAndFeedbackScreens() {
        val activity = open().get()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        // The menu's intent builds a real AboutActivity, so its version text and up navigation are
        // checked.
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Change DNS Pro\nVersion 1.0", about.findViewById<TextView>(R.id.textViewAbout).text.toString())
        // Up from About goes back to the dashboard through onBackPressed.
        about.onSupportNavigateUp()
        assertOpens(DashboardActivity::class.java, shadowOf(about).nextStartedActivity)

        shadowOf(activity).clickMenuItem(R.id.action_feedback)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val send = feedback.findViewById<Button>(R.id.buttonSend)
        // An empty message only raises the toast; a typed one is sent through a SENDTO intent.
        send.performClick()
        assertEquals("Please write your message first", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.editTextMessage).setText("Works well")
        send.performClick()
        val mail = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun menuExplainsHowItWorksAndOpensTheWebAndStorePages() {
        val activity = open().get()
        shadowOf(activity).clickMenuItem(R.id.action_howitworks)
        assertTrue(latestDialog().message().startsWith("To change DNS without needing root permissions"))
        // Each item must start an ACTION_VIEW intent with exactly this URL.
        mapOf(
            R.id.action_dnsleak to "https://dnsleaktest.com/",
            R.id.action_geoip to "http://anyping.net/",
            R.id.action_rate to "http://play.google.com/store/apps/details?id=com.sydetia.changednspro",
            R.id.action_other to "https://play.google.com/store/apps/developer?id=ExampleDeveloper"
        ).forEach { (item, page) ->
            shadowOf(activity).clickMenuItem(item)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(page, intent.dataString)
        }
    }

    @Test
    fun upAsksToExit() {
        val activity = open().get()
        // Up returns true and asks for confirmation without finishing the activity.
        assertTrue(activity.onSupportNavigateUp())
        assertEquals("Do you want to exit application?", latestDialog().message())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun webViewLoadsTheSiteWithTheDeviceDescription() {
        val webView = open().get().findViewById<WebView>(R.id.webView)
        // The loaded URL carries the manufacturer, model and Android release, each followed by a
        // space.
        val device = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.RELEASE} "
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://appsite.example/changednspro.php?$device"))
    }

    @Test
    fun bannerShowsOnceLoaded() {
        assertEquals(View.VISIBLE, open().get().findViewById<View>(R.id.adView).visibility)
        // The banner shows only once it loads; with loading failing it is GONE.
        MobileAds.loadOutcome = MobileAds.Outcome.FAILED
        assertEquals(View.GONE, open().get().findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun backMovesTheTaskToTheBack() {
        val activity = open().get()
        // Back moves the task behind others rather than finishing the dashboard.
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
    }
}
