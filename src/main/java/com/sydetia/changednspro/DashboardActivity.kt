/*
 * Runs the main screen of a DNS changer that applies its DNS pair through a VPN service. onCreate
 * asks for VPN consent, loads the stored DNS pair from shared preferences into AppState and the
 * two text fields, and wires up the buttons, a web view and the ads. The Activate button keeps its
 * on/off state in its own label. Activating asks for consent again, and onActivityResult sends the
 * connect to SstpVpnService only for REQUEST_CONNECT. Deactivating and onDestroy send the
 * disconnect through sendVpnAction. The interstitial ad is created in onCreate and rebuilt by the
 * companion helpers when it isn't loaded and reloadPending is set.
 */
package com.sydetia.changednspro

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Layout
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.dns.AppState
import app.dns.DashboardCallback
import app.dns.ServiceAction
import app.dns.ServiceAction.ACTION_CONNECT
import app.dns.ServiceAction.ACTION_DISCONNECT

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.shashank.sony.fancytoastlib.FancyToast

import kotlinx.android.synthetic.main.activity_dashboard.*
import org.jetbrains.anko.startActivity
import kotlin.system.exitProcess

class DashboardActivity : AppCompatActivity() {
    @JvmField
    var interstitialAd: InterstitialAd? = null
    /**
     * Both branches of the Activate click handler read this when the ad isn't loaded. Within this
     * class it is only ever cleared, right before the ad is rebuilt.
     */
    @JvmField
    var reloadPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Ad setup runs before super.onCreate and setContentView. The completion listener is
        // empty, so the load below is requested without waiting for initialization to finish.
        MobileAds.initialize(this,
            OnInitializationCompleteListener { }
        )

        // createInterstitial uses the same ad unit and the same listener type, so a rebuilt ad is
        // set up like this first one.
        interstitialAd = InterstitialAd(this).also {
            it.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            it.setAdListener(DashboardCallback(this))
        }

        val adRequest = AdRequest.Builder().build()
        interstitialAd?.loadAd(adRequest)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(resources.getColor(R.color.ic_launcher_background))

        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setTitle("Change DNS Pro")
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // Tapping this icon goes to onSupportNavigateUp, which offers to exit the app rather
            // than navigate up.
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_baseline_language_24)
        }

        // This will open VPN dialog first time.
        var intent: Intent? = VpnService.prepare(applicationContext)
        // prepare returns null when consent is already held, and then onActivityResult is called
        // directly with RESULT_OK. Because this check uses request code 0, neither path connects,
        // since onActivityResult acts only on REQUEST_CONNECT.
        if (intent != null) {
            startActivityForResult(intent, 0)
        } else {
            onActivityResult(0, RESULT_OK, null)
        }

        // The checkbox and Activate listeners below share this one editor. Each apply() writes the
        // change in the background.
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = sharedPrefs.edit()
        val buttonList = findViewById<Button>(R.id.buttonList)
        val buttonActivate = findViewById<Button>(R.id.buttonActivate)
        val editTextDNS1 = findViewById<EditText>(R.id.editTextDNS1)
        val editTextDNS2 = findViewById<EditText>(R.id.editTextDNS2)
        val checkBoxCustom = findViewById<CheckBox>(R.id.checkBoxCustom)

        val textViewChange = findViewById<TextView>(R.id.textViewChange)
        // The banner keeps the visibility the layout gives it until onAdLoaded makes it visible.
        // Clicks are ignored.
        val adView: AdView = findViewById(R.id.adView)
        val bannerAdRequest = AdRequest.Builder().build()
        adView.setAdListener(object : AdListener() {
            override fun onAdClicked() {
            }

            override fun onAdLoaded() {
                adView.setVisibility(View.VISIBLE)
            }
        })
        adView.loadAd(bannerAdRequest)

        if (sharedPrefs.getString("SETUPDNS1", "").toString() == "" && sharedPrefs.getString("SETUPDNS2", "").toString() == "") {
            AppState.currentHost = "8.8.8.8"
            AppState.currentProvider = "8.8.4.4"
            editTextDNS1.setText("8.8.8.8")
            editTextDNS2.setText("8.8.4.4")
            editor.putString("SETUPDNS1", "8.8.8.8")
            editor.putString("SETUPDNS2", "8.8.4.4")
            editor.apply()
        } else {
            // currentHost carries the first DNS field and currentProvider the second, here and in
            // every later write.
            AppState.currentHost = sharedPrefs.getString("SETUPDNS1", "").toString()
            AppState.currentProvider = sharedPrefs.getString("SETUPDNS2", "").toString()
            editTextDNS1.setText(sharedPrefs.getString("SETUPDNS1", "").toString())
            editTextDNS2.setText(sharedPrefs.getString("SETUPDNS2", "").toString())
        }

        // Checking unlocks both fields and puts the cursor at the end of the first. Unchecking
        // checks the pair, saves or restores it, and locks the fields again.
        checkBoxCustom.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                editTextDNS1.isEnabled = true
                editTextDNS2.isEnabled = true
                editTextDNS1.requestFocus()
                editTextDNS1.setSelection(editTextDNS1.text.length)
            } else {
                // If either field is empty, both fields go back to the stored pair and nothing is
                // saved. For example, clearing the second field and unchecking restores the last
                // saved two values. The text is never checked for format.
                if (editTextDNS1.text.toString()
                       .equals("") || editTextDNS2.text.toString().equals("")
                ) {
                    editTextDNS1.setText(sharedPrefs.getString("SETUPDNS1", "").toString())
                    editTextDNS2.setText(sharedPrefs.getString("SETUPDNS2", "").toString())
                } else {
                    // A full pair is stored and shared, so the next activation uses it.
                    AppState.currentHost = editTextDNS1.text.toString()
                    AppState.currentProvider = editTextDNS2.text.toString()
                    editor.putString("SETUPDNS1", AppState.currentHost)
                    editor.putString("SETUPDNS2", AppState.currentProvider)
                    editor.apply()
                }
                // The fields are locked on every uncheck, whichever branch ran above.
                editTextDNS1.isEnabled = false
                editTextDNS2.isEnabled = false
            }
        }

        // Builds a space-separated string from manufacturer, model and release. It then adds the
        // name of the Build.VERSION_CODES field found by reflection at the index equal to SDK_INT.
        fun getBuildInfo(): String {
            val builder = StringBuilder()
            builder.append(Build.MANUFACTURER)
            builder.append(" ")
            builder.append(Build.MODEL)
            builder.append(" ")
            builder.append(Build.VERSION.RELEASE)
            val version_name =  Build.VERSION_CODES::class.java.fields[Build.VERSION.SDK_INT].name
            builder.append(" ")
            builder.append(version_name)
            return builder.toString()
        }

        val locUrl = getBuildInfo()
        val mWebView = findViewById<WebView>(R.id.webView)
        val webSettings: WebSettings = mWebView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        // The device string goes straight after the ? as the query, unencoded, spaces included.
        // JavaScript is enabled for this view.
        mWebView.loadUrl("https://appsite.example/changednspro.php?$locUrl")

        // Set listener for IP & Port button
        buttonList.setOnClickListener {
            startActivity<ListActivity>()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        // The positive button cancels the dialog and then brings ServersActivity to the front. If
        // an instance already exists in the task, it is reused instead of a new one being stacked.
        val okClosedDialog1 = DialogInterface.OnClickListener { dialog, _ ->
            dialog.cancel()
            val intent = Intent(this, ServersActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        textViewChange.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this@DashboardActivity)
                .setMessage("Switching servers closest to you will make VPN connection more stable. For a better understanding of how it works, see menu item.")
                .setCancelable(false).setPositiveButton("Next", okClosedDialog1).create()
            alertDialog.setTitle("Message")
            alertDialog.show()

            // Justify the message text. The message view exists only after show()
            val messageView = alertDialog
                .findViewById<View>(android.R.id.message) as TextView?
            messageView?.apply {
                // justificationMode exists only from API 26 (O), so older versions keep the
                // default alignment. The message view is looked up with a cast to a nullable type,
                // so a missing view skips this step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                }
            }
            // getButton returns the button only after show(), which is why the color is set last.
            val nbutton =
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            nbutton.setTextColor(resources.getColor(R.color.colorAccent))
        }
        // Click event for Activate button
        buttonActivate.setOnClickListener {
            // The toggle state lives only in the button label. The exact text ACTIVATE means off,
            // and any other text means on.
            if (buttonActivate.text == "ACTIVATE") {
                buttonActivate.text = "DEACTIVATE"
                buttonActivate.setBackgroundColor(
                    resources.getColor(R.color.colorAccent)
                )
                editor.putString("USERNAME", "YOUR_USERNAME")
                editor.putString("PASSWORD", "YOUR_PASSWORD")
                editor.apply()

                // Consent is checked again on every activation because the user can withdraw it
                // between taps. This reuses the intent variable declared for the first check. The
                // connect is sent from onActivityResult once consent is given.
                intent = VpnService.prepare(applicationContext)
                if (intent != null) {
                    startActivityForResult(intent, REQUEST_CONNECT)
                } else {
                    onActivityResult(REQUEST_CONNECT, RESULT_OK, null)
                }

                // The toast reads HOST from preferences with an empty default. This class never
                // writes that key.
                FancyToast.makeText(
                    this,
                    "Activate DNS " + AppState.currentHost + " & " + AppState.currentProvider + " using secure SSTP " + sharedPrefs.getString(
                            "HOST",
                            ""
                        ).toString(),
                    FancyToast.LENGTH_LONG,
                    FancyToast.SUCCESS,
                    false
                ).show()
                // Show ad when Activate button is clicked.
                if (interstitialAd != null && interstitialAd!!.isLoaded) {
                    // The ad is shown only when it has finished loading. Otherwise the else branch
                    // may rebuild it.
                    interstitialAd?.show()
                } else {
                    // Ad wasn't ready. Load a new ad if a reload is pending.
                    if (reloadPending) {
                        // The flag is cleared first, so each pending request causes one rebuild.
                        // The new ad must be stored in interstitialAd before loadInterstitial
                        // runs, because that helper loads whatever the field holds.
                        reloadPending = false
                        interstitialAd = createInterstitial(this@DashboardActivity)
                        loadInterstitial(this@DashboardActivity)
                    }
                }
            } else {
                buttonActivate.text = "ACTIVATE"
                buttonActivate.setBackgroundColor(
                    resources.getColor(R.color.colorPrimary)
                )
                // Disconnecting needs no consent check, so the action goes straight to the
                // service.
                sendVpnAction(ACTION_DISCONNECT)

                // Show ad when it is disconnected.
                if (interstitialAd != null && interstitialAd!!.isLoaded) {
                    interstitialAd?.show()
                } else {
                    // Ad wasn't ready. Load a new ad if a reload is pending.
                    if (reloadPending) {
                        // Same rebuild order as in the activate branch: clear the flag, store the
                        // new ad, then load it.
                        reloadPending = false
                        interstitialAd = createInterstitial(this@DashboardActivity)
                        loadInterstitial(this@DashboardActivity)
                    }
                }
            }
        }
    }

    /**
     * Yes finishes every activity in this task's affinity and then ends the process with status
     * -1. Cancel only closes the dialog. Returning true marks the up event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        val alertDialog = AlertDialog.Builder(this@DashboardActivity)
            .setMessage("Do you want to exit application?")
            .setCancelable(false).setPositiveButton("Yes", { dialogInterface: DialogInterface, i: Int ->
                this.finishAffinity()
                exitProcess(-1)
            }).setNegativeButton("Cancel", { dialog, _ ->
                dialog.cancel()
            }).create()

        alertDialog.setTitle("Confirm")
        alertDialog.show()
        val nbutton =
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        nbutton.setTextColor(resources.getColor(R.color.colorAccent))
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Activate button's request code leads to a connect. A refused consent, meaning
        // any result other than RESULT_OK, does nothing here, and so does the startup check with
        // code 0.
        if (requestCode == REQUEST_CONNECT && resultCode == RESULT_OK) {
            sendVpnAction(ACTION_CONNECT)
        }
    }

    /**
     * Both connect and disconnect reach SstpVpnService through startService, using the
     * ServiceAction's action string as the intent action. The ?. call skips the start if
     * applicationContext is null.
     */
    private fun sendVpnAction(action: ServiceAction) {
        applicationContext?.startService(
            Intent(applicationContext, SstpVpnService::class.java)
                .setAction(action.action)
        )
    }

    override fun onBackPressed() {
        // Back sends the whole task to the background instead of finishing. So pressing back does
        // not destroy this activity, and onDestroy's disconnect does not run then.
        moveTaskToBack(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true from its own branch. Unknown ids fall through to the
        // superclass.
        return when (item.itemId) {

            R.id.action_about -> {
                startActivity<AboutActivity>()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return true
            }
            R.id.action_feedback -> {
                val intent = Intent(this, FeedbackActivity::class.java)
                // As with ServersActivity, an existing FeedbackActivity in the task is brought
                // forward instead of a new one being created.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return true
            }
            R.id.action_howitworks -> {
                val okClosedDialog1 = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                }
                val alertDialog = AlertDialog.Builder(this@DashboardActivity)
                    .setMessage("To change DNS without needing root permissions, this app create a local VPN connection (no data leaves your phone using this VPN connection) to apply your configured DNS servers on both Wi-Fi and Mobile Data. This VPN connection uses SSTP VPN technology for Android, which helps you bypass most firewalls.")
                    .setCancelable(false).setPositiveButton("Close", okClosedDialog1).create()
                alertDialog.setTitle("How DNS Pro Works?")
                alertDialog.show()

                val messageView = alertDialog
                    .findViewById<View>(android.R.id.message) as TextView?
                messageView?.apply {
                    // Same API 26 guard as the server dialog. Older versions show the text
                    // unjustified.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                    }
                }
                val rbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                rbutton.setTextColor(resources.getColor(R.color.colorAccent))
                return true
            }
            R.id.action_dnsleak -> {
                // This and the following links open with ACTION_VIEW in whatever app handles the
                // URL, and then fade like the in-app screens.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://dnsleaktest.com/"))
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return true
            }
                    R.id.action_geoip -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://anyping.net/"))
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return true
            }
            R.id.action_rate -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.sydetia.changednspro")
                )
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return true
            }
            R.id.action_other -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")
                )
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Disconnect the VPN before the activity goes away
        sendVpnAction(ACTION_DISCONNECT)
        // The disconnect is sent on every destroy of this activity, whatever the toggle label
        // says.
        super.onDestroy()
    }

    companion object {
        // Request code of the consent asked for by the Activate button; the first check uses 0
        private const val REQUEST_CONNECT = 1

        /**
         * Loads a fresh request into whatever interstitial the activity holds at that moment.
         * Nothing happens if the field is null.
         */
        @JvmStatic
        fun loadInterstitial(activity: DashboardActivity) {
            val adRequest = AdRequest.Builder().build()
            activity.interstitialAd?.loadAd(adRequest)
        }
        @JvmStatic
        fun createInterstitial(activity: DashboardActivity): InterstitialAd {
            val interstitialAd = InterstitialAd(activity)
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            interstitialAd.setAdListener(DashboardCallback(activity))
            return interstitialAd
        }
    }
}
