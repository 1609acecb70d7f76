/*
 * Lists the DNS providers stored under DNSLIST, then times a TCP connect to each provider's first
 * address and redisplays the list sorted by that latency. Entries are split on a bullet character;
 * each entry holds comma fields, where field 0 is a three-character port, one separator and the
 * provider name, and fields 1 and 2 are two addresses. A background coroutine fills the shared
 * entries list, and on the main thread it swaps DnsListAdapter for DnsListAdapter2 and sets mode.
 * Tapping a row parses the row by mode, asks for confirmation, stores both addresses, sends a
 * disconnect to SstpVpnService and opens DashboardActivity.
 */
package com.sydetia.changednspro

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.dns.AppState
import app.dns.DnsListAdapter
import app.dns.DnsListAdapter2
import app.dns.ServiceAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import java.net.InetSocketAddress
import java.net.Socket

class ListActivity : AppCompatActivity() {

    /**
     * 0 while rows are raw stored entries, 1 once rows carry a leading latency field; the click
     * handler picks field offsets from it.
     */
    private var mode = 0
    /**
     * Written concurrently by the ping coroutines on the IO dispatcher, so every add is
     * synchronized on the list itself.
     */
    private val entries: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbarlist = findViewById<Toolbar>(R.id.toolbarlist)
        setSupportActionBar(toolbarlist)
        toolbarlist.setTitleTextColor(getResources().getColor(R.color.ic_launcher_background))
        supportActionBar?.let { supportActionBar ->
            supportActionBar.title = "DNS Providers"
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
        }
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // One editor is kept for the activity and reused by each confirmation in the click
        // handler.
        val edit = sharedPrefs.edit()
        // With no stored list the empty default splits into a single empty item, which the ping
        // loop skips.
        val dnsList = sharedPrefs.getString("DNSLIST", "").toString().split("•")
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = DnsListAdapter(this, dnsList)
        GlobalScope.launch(Dispatchers.IO) {
            // Ping every provider in a child coroutine of the task
            val task = async {
                dnsList.forEach { item ->
                    async {
                        try {
                            if (item != "") {
                                // Entries without a comma throw here and are dropped by the outer
                                // catch; second fields shorter than seven characters are left out
                                // of the pinged list.
                                if (item.replace("\n", "").split(",")[1].length >= 7) {
                                    var timeMs = "999"
                                    val t1: Long
                                    val t2: Long
                                    try {
                                        val ipaddr = item.replace("\n", "").split(",")[1]
                                        // For a field 0 such as "853 Acme", the port is "853"; a
                                        // non-numeric prefix fails in toInt and leaves timeMs at
                                        // "999".
                                        val port = item.replace("\n", "").split(",")[0].take(3)
                                        t1 = System.currentTimeMillis()
                                        val timetest = Socket()
                                        timetest.setSendBufferSize(8)
                                        // Unreachable hosts give up after 1999 ms and also keep
                                        // "999".
                                        timetest.connect(InetSocketAddress(ipaddr, port.toInt()), 1999)
                                        timetest.close()
                                        t2 = System.currentTimeMillis()
                                        val t = t2 - t1
                                        val timeMin = if (t > 0) t else 1
                                        // Latency is clamped to 1..999 and zero-padded so the text
                                        // sort orders it numerically, for example 45 ms becomes
                                        // "045" and sorts before "120".
                                        timeMs = (if (timeMin > 999) 999 else timeMin).toString().padStart(3, '0')
                                    } catch (e: Exception) {
                                    }

                                    val entry = "$timeMs ms,${item.replace("\n", "")}"
                                    synchronized(entries) {
                                        entries.add(entry)
                                    }
                                }
                            }
                        } catch (ignored: java.lang.Exception) {

                        }
                    }
                }
            }
            // The outer async completes only after all its child asyncs, so every ping has
            // finished before sorting.
            task.join()
            task.cancel()
            // Sorted after all writers are done; failed providers share "999 ms" and end up last.
            entries.sort()
            val dnsListAdapter2 = entries.let { DnsListAdapter2(this@ListActivity, it) }
            withContext(Dispatchers.Main) {
                // This is set on the main thread together with the adapter swap, so the click
                // handler reads the extra leading field only from pinged rows.
                mode = 1
                // Clear adapter
                listView.adapter = null
                // Setup new adapter
                listView.adapter = dnsListAdapter2
            }
        }
        listView.setOnItemClickListener { adapterView, _, position, _ ->
            val item = adapterView.getItemAtPosition(position).toString()
            val sp = item.replace("\n", "").split(",")
            // drop(4) removes the three-character port and its separator, leaving the provider
            // name.
            var provider = sp[0].drop(4)
            var dns1 = sp[1]
            var dns2 = sp[2]
            // Once pinged, every entry starts with its latency field
            if (mode == 1) {
                // In a pinged row field 0 is "045 ms", so the name and addresses sit one field
                // further right.
                provider = sp[1].drop(4)
                dns1 = sp[2]
                dns2 = sp[3]
            }
            val CancelClickListener = DialogInterface.OnClickListener { dlg, which -> dlg.cancel() }
            val builder = AlertDialog.Builder(this@ListActivity)
            val OkClickListener = DialogInterface.OnClickListener { dlg, which ->
                AppState.setCurrentHost(dns1)
                AppState.setCurrentProvider(dns2)
                // Stored as SETUPDNS1 and SETUPDNS2 before the dashboard opens.
                edit.apply {
                    putString("SETUPDNS1", dns1)
                    putString("SETUPDNS2", dns2)
                    apply()
                }
                // Any running connection is told to disconnect.
                applicationContext?.startService(Intent(applicationContext, SstpVpnService::class.java).setAction(ServiceAction.ACTION_DISCONNECT.action))
                startActivity<DashboardActivity>()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            }
            builder.setMessage("Do you want choose ${provider} with combo 2 address: $dns1 and $dns2?").setCancelable(false).setPositiveButton("Yes",OkClickListener).setNegativeButton("Cancel", CancelClickListener)
            val alert = builder.create()
            //Setting the title manually
            alert.setTitle("Confirm")
            alert.show()
            // The button only exists after show(), so it is coloured afterwards.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent))

        }
    }

    /**
     * super is not called, so this activity stays alive; an existing DashboardActivity is brought
     * forward instead of a new one being created.
     */
    override fun onBackPressed() {
        val intent = Intent(this, DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar Up arrow follows the same route as Back.
        onBackPressed()
        return true
    }
}
