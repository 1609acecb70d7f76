/*
 * Splash screen that tells SstpVpnService to disconnect, then refreshes the DNSLIST and
 * DNSSERVERLIST preferences from the network in the background and seeds a default HOST when none
 * is stored. After a one-second delay it opens DashboardActivity and finishes itself. The DNSLIST
 * value written here is what ListActivity reads.
 */
package com.sydetia.changednspro

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import app.dns.ServiceAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import java.net.URL

class LoadingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Disconnect is requested before the layout is set up.
        val StopIntent = Intent(applicationContext, SstpVpnService::class.java).setAction(ServiceAction.ACTION_DISCONNECT.action)
        applicationContext.startService(StopIntent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        GlobalScope.launch(Dispatchers.IO) {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val editor = sharedPrefs.edit()
            // Both lists are downloaded off the main thread and overwrite the stored copies on
            // each launch. When offline or when the list server fails, the stored copies stay.
            try {
                val githubRawListDNS = URL("https://dns-provider.example/repository/dnslist").readText()
                val githubDNSServerList = URL("https://dns-provider.example/repository/dnsserverlist").readText()
                // Both values are put only after both downloads succeed, so a failure of the
                // second keeps both old copies.
                editor.putString("DNSLIST",githubRawListDNS)
                editor.putString("DNSSERVERLIST",githubDNSServerList)
            } catch (e: Exception) {
            }
            // A missing or empty HOST gets the default host.
            if(sharedPrefs.getString("HOST","").toString() == "") {
                editor.putString("HOST","CA01.dns-provider.example")
            }
            // One apply commits whichever of the puts were made.
            editor.apply()
            // Keeps the loading screen up at least one second after the downloads end.
            delay(1000)
            withContext(Dispatchers.Main) {
                startActivity<DashboardActivity>()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                // Finishing removes the loading screen so Back does not return to it.
                finish()
            }
        }
    }
}
