/*
 * Shows DNS server entries stored in shared preferences, measures how fast each one answers, and
 * lets the user sort, filter, search and pick one after watching a rewarded ad. onCreate resolves
 * each entry's node host name in the background and collects the results in baseServerList. It
 * then hands off to loadServerList, which times a TCP connect to each address and fills itemsList2
 * and itemsList3. When loadServerList finishes, it swaps the list adapter on the main thread and
 * sets loadState to 1. Until then, loadState 0 blocks the menu actions, pull-to-refresh and
 * search. The fields mess and loadCount track rewarded-ad loading between taps on the list.
 */
package com.sydetia.changednspro

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.Layout
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dns.ServerDetailAdapter
import app.dns.ServerListAdapter
import app.dns.ServerListAdapter2
import app.dns.ServerRewardListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import java.util.ArrayList
import java.util.Collections
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog as AppAlertDialog
import android.widget.Toast

class ServersActivity  : AppCompatActivity() {
    @JvmField
    var selectedHost: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        // The ad SDK setup and the first rewarded-ad request start before the layout is set.
        // InitListener ignores the result, so the selection flow checks only mRewardedAd.isLoaded.
        MobileAds.initialize(this, InitListener())
        loadRewardedAd()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servers)

        val toolbar : androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbarserverlist)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(getResources().getColor(R.color.ic_launcher_background))
        supportActionBar?.title = "Server List"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        // Entries are separated by commas, and fields inside an entry by '•'. A missing preference
        // yields one empty entry, which the resolver skips because its first field is not four
        // characters long.
        var dnsserverlist: List <String> = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("DNSSERVERLIST", "").toString().split(",")
        // Randomizes both the order shown before measuring and the order in which nodes are
        // resolved.
        Collections.shuffle(dnsserverlist)
        // This adapter shows the raw entries only until loadServerList replaces it with measured
        // results.
        val adapter : ServerListAdapter  = ServerListAdapter(this, dnsserverlist)
        val listView :ListView = findViewById(R.id.listView)
        listView.adapter = adapter
        // Resolve every node's address in the background, then measure latencies
        GlobalScope.launch(Dispatchers.IO){
            var analyzed = 0
            var count = 0
            dnsserverlist.forEach{
                try {
                    val inputServerList = it.replace("\n", "").split("•")
                    val node = inputServerList[0]
                    // Only entries whose first field is exactly four characters are resolved.
                    // Other entries, and entries whose lookup throws, never reach baseServerList
                    // and so never get a latency.
                    if (node.length == 4) {
                        // getByName blocks on a DNS lookup, which is why this loop runs on
                        // Dispatchers.IO.
                        val addresses = Inet4Address.getByName("${node}.nodes.example")
                        baseServerList += "${it.replace("\n", "")}•${addresses.hostAddress},"
                        analyzed++
                        serverCnt += 1
                        // Views may only be touched on the main thread, so the progress title,
                        // such as "Analyzing 3 of 20", is set there.
                        withContext(Dispatchers.Main){
                            supportActionBar?.title = "Analyzing $analyzed of ${dnsserverlist.size}"
                        }
                    }
                } catch (e: java.lang.Exception) {

                }
                count++
            }
            // loadServerList reads baseServerList once when it starts, so it is called only after
            // every entry has been resolved.
            withContext(Dispatchers.Main){
                loadServerList()
            }
        }
        listView.onItemClickListener = AdapterView.OnItemClickListener{
                auv, v, i, l ->
            try {
                // Items can come from three sources: raw entries, itemsList2 entries, or
                // itemsList3 entries that begin with a latency. For "042 ms•ABCD•…", index 3 of
                // the first field is a space, so the node is taken from the second field. A first
                // field shorter than four characters makes substring throw, and the catch below
                // drops the click.
                val fields = auv.getItemAtPosition(i).toString().replace("\n","").split("•")
                var node = fields[0]
                if (node.substring(3,4).equals(" ")) {
                    node = fields[1]
                }

                val confirmDialog = AppAlertDialog.Builder(this@ServersActivity)
                confirmDialog.setMessage("Ad will appear before selecting a server, do you want choose server $node?")
                confirmDialog.setCancelable(false)
                confirmDialog.setPositiveButton("→ SELECT $node") { dialog, id ->
                    selectedHost = "$node.nodes.example"
                    // The ad is shown only if it has finished loading; the inner check repeats the
                    // same condition.
                    if (mRewardedAd.isLoaded) {
                        loadCount = 0
                        if (mRewardedAd.isLoaded) {
                            mRewardedAd.show(this@ServersActivity, ServerRewardListener(this@ServersActivity))
                        }
                    } else {
                        // mess is false when no load failure has been reported. Each tap while the
                        // ad is still loading shows a toast, and the third such tap requests a
                        // fresh ad.
                        if (!mess) {
                            loadCount++
                            val toast: Toast = Toast.makeText(this@ServersActivity,"Please try again a few seconds, ads loading ...",Toast.LENGTH_SHORT)
                            toast.show()
                            if (loadCount >= 3) {
                                loadCount = 0
                                loadRewardedAd()
                            }
                        } else {
                            // A reported load failure clears the flag and starts a new request
                            // right away, so the next tap may find an ad ready.
                            loadCount = 0
                            mess = false
                            loadRewardedAd()
                            val confirmDialog = AppAlertDialog.Builder(this@ServersActivity)
                            confirmDialog.setMessage("Ad system is under maintenance, please try again at another time.")
                            confirmDialog.setCancelable(false)
                            confirmDialog.setNegativeButton("Close") { dialog, id ->
                                dialog.cancel()
                            }
                            val alert11 = confirmDialog.create()
                            alert11.setTitle("Message")
                            alert11.show()
                            val textView = alert11.findViewById<View>(android.R.id.message) as TextView?
                            if (textView != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                                }
                            }
                            // This dialog has only a negative button, so getButton returns null
                            // and the ?. skips the recoloring.
                            val button1 = alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                            button1?.setTextColor(resources.getColor(R.color.colorAccent))
                        }
                    }
                }
                confirmDialog.setNegativeButton("Cancel") { dialog, id ->
                    dialog.cancel()
                }
                val alert11 = confirmDialog.create()
                alert11.setTitle("Confirm")
                alert11.show()
                // AlertDialog creates its buttons when shown, so getButton is called after show().
                val button1 = alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                button1.setTextColor(resources.getColor(R.color.colorAccent))
            } catch (e: java.lang.Exception) {
            }
        }

        val pullToRefresh: SwipeRefreshLayout = findViewById(R.id.pullToRefresh)
        pullToRefresh.setOnRefreshListener {

            // The spinner is dismissed at once; the measuring pass runs on its own and is not tied
            // to it.
            pullToRefresh.isRefreshing = false
            try {
                // While a pass is running, loadState is 0 and no second pass starts, so the shared
                // lists are not cleared under the running one.
                if (loadState == 1) {
                    // Refresh reuses the addresses already in baseServerList and only measures
                    // them again. The raw list is reshuffled just for display while measuring.
                    var dnsserverlist: List <String> = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("DNSSERVERLIST", "").toString().split(",")
                    val lv: ListView = findViewById<View>(R.id.listView) as ListView
                    Collections.shuffle(dnsserverlist)
                    val serverListAdapter : ServerListAdapter  = ServerListAdapter(this, dnsserverlist)
                    lv.adapter = null
                    lv.adapter = serverListAdapter
                    loadServerList()

                } else {
                    val toast: Toast = Toast.makeText(this,"Please wait a moment...",Toast.LENGTH_SHORT)
                    toast.show()
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }
    /**
     * Passed to MobileAds.initialize; its callback does nothing.
     */
    private class InitListener: OnInitializationCompleteListener{
        override
        fun onInitializationComplete(p0: InitializationStatus) {

        }

    }

    /**
     * Replaced by loadRewardedAd on each new request. The isInitialized check there guards the
     * first call, before any ad exists.
     */
    private lateinit var mRewardedAd: RewardedAd
    /**
     * 0 while no measuring pass has finished (or one is in progress), 1 once loadServerList has
     * filled the lists and set the adapter.
     */
    private var loadState = 0
    /**
     * Set by a failed ad load and cleared by the next tap on a server, which then reports the
     * failure and retries.
     */
    private var mess = false
    /**
     * Counts taps made while the ad was still loading; it is reset on a successful show or after
     * triggering a retry.
     */
    private var loadCount = 0
    /**
     * Resolved entries, each ending in "•address,". Within one activity instance, only onCreate
     * appends to it, and it is never cleared.
     */
    var baseServerList = ""
    /**
     * Entries shaped like "entry•address•042 ms". They start with the node field, so the A–Z sort
     * orders by node.
     */
    private var itemsList2 :MutableList <String> = ArrayList()
    /**
     * Entries shaped like "042 ms•entry•address". The zero-padded three-digit prefix makes text
     * order equal numeric order, and the latency filter reads that prefix.
     */
    private var itemsList3 :MutableList <String> = ArrayList()
    /**
     * Counts resolved entries and is never reset; it shows as the "+ servers" figure in titles.
     */
    private var serverCnt = 0
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_close -> {
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing dashboard in this task forward
                // instead of creating another one.
                val intent = Intent(this, DashboardActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
                return true
            }

            R.id.action_reload -> {
                if (loadState == 1) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Would you like to reload server list?").setCancelable(false)
                            .setPositiveButton("Agree") {
                                dialog, id ->
                                val dnsserverlist = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("DNSSERVERLIST", "").toString().split(",")
                                val listView = findViewById<View>(R.id.listView) as ListView
                                Collections.shuffle(dnsserverlist)
                                // Same steps as pull-to-refresh: addresses are not resolved again,
                                // only measured again.
                                val adapter2 : ServerListAdapter  = ServerListAdapter(this, dnsserverlist )
                                listView.adapter = null
                                listView.adapter = adapter2
                                loadServerList()
                            }
                            .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
                    val alert11 = builder.create()
                    alert11.setTitle("Confirm")
                    alert11.show()
                    val button1 = alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                    button1.setTextColor(resources.getColor(R.color.colorAccent))
                } else {
                    val toast: Toast = Toast.makeText(this, "Please wait a moment...", Toast.LENGTH_SHORT)
                    toast.show()
                }
                return true
            }
            R.id.action_sortbynameaz -> {
                try {
                    if (loadState == 1) {
                        // Sorts the shared list in place, so later search results and the other
                        // sorts start from this order.
                        Collections.sort(itemsList2)
                        val adapter2 : ServerDetailAdapter  = ServerDetailAdapter(this, itemsList2)
                        val listView = findViewById<View>(R.id.listView) as ListView
                        listView.adapter = null
                        listView.adapter = adapter2
                        supportActionBar?.title = itemsList3.size.toString() + " nodes & " + serverCnt + "+ servers"
                    } else {
                        val toast: Toast = Toast.makeText(this, "Please wait a moment...", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: java.lang.Exception) {
                }
                return true
            }
            R.id.action_sortbynameza -> {
                try {
                    if (loadState == 1) {
                        Collections.sort(itemsList2, Collections.reverseOrder())
                        val adapter2 : ServerDetailAdapter  = ServerDetailAdapter(this, itemsList2)
                        val listView = findViewById<View>(R.id.listView) as ListView
                        listView.adapter = null
                        listView.adapter = adapter2
                        supportActionBar?.title = itemsList3.size.toString() + " nodes & " + serverCnt + "+ servers"
                    } else {
                        val toast: Toast = Toast.makeText(this, "Please wait a moment...", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: java.lang.Exception) {
                }
                return true
            }
            R.id.action_shuffe -> {
                try {
                    if (loadState == 1) {
                        // Shuffling also reorders itemsList2 in place for later actions.
                        Collections.shuffle(itemsList2)
                        val adapter2 : ServerDetailAdapter   = ServerDetailAdapter(this, itemsList2)
                        val listView = findViewById<View>(R.id.listView) as ListView
                        listView.adapter = null
                        listView.adapter = adapter2
                        supportActionBar?.title = itemsList3.size.toString() + " nodes & " + serverCnt + "+ servers"
                    } else {
                        val toast: Toast = Toast.makeText(this, "Please wait a moment...", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: java.lang.Exception) {
                }
                return true
            }
            R.id.action_sortbylacenty -> {
                try {
                    if (loadState == 1) {
                        // Text sort gives latency order, for example "007 ms" < "042 ms" < "999
                        // ms". Unreachable nodes, stored as 999, therefore come last.
                        Collections.sort(itemsList3)
                        val adapter2 : ServerListAdapter2  = ServerListAdapter2(this, itemsList3)
                        val listView = findViewById<View>(R.id.listView) as ListView
                        listView.adapter = null
                        listView.adapter = adapter2
                        supportActionBar?.title = itemsList3.size.toString() + " nodes & " + serverCnt + "+ servers"
                    } else {
                        val toast: Toast = Toast.makeText(this, "Please wait a moment...", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: java.lang.Exception) {
                }
                return true
            }
            R.id.action_filterbylacenty -> {
                try {
                    if (loadState == 1) {
                        val input = EditText(this)
                        input.setPadding(48, 48, 48, 48);
                        input.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                        val FilterArray: Array<InputFilter> = input.getFilters()
                        // The length filter is added to the field's existing filters, capping
                        // input at three digits to match the 1..999 range.
                        val InputFilter: InputFilter = LengthFilter(3)
                        input.setFilters(FilterArray + InputFilter)
                        input.setText("999")
                        val builder = AppAlertDialog.Builder(this)
                        builder.setTitle("Filter by lacenty")
                        builder.setMessage("Any server with a ping larger than input you entered will be filtered out:")
                        builder.setView(input)

                        builder.setPositiveButton("Filter") { dialog, which ->
                            val m_Text: String = input.getText().toString()
                            // An empty field does nothing. Any number outside 1..999, such as
                            // "000", shows "Invalid value!".
                            if (!m_Text.equals("")) {
                                var checkLacenty: Int = m_Text.toInt()
                                if (checkLacenty in 1..999) {
                                    try {
                                        val itemsList31: MutableList<String> = ArrayList()
                                        itemsList3.forEach {
                                            // Compares the three-digit prefix. With a limit of
                                            // 150, "042 ms•…" is kept and "200 ms•…" is dropped.
                                            // Entries at 999 survive only when the limit is 999.
                                            if (it.take(3).toInt() <= checkLacenty) {
                                                itemsList31.add(it)
                                            }
                                        }
                                        // Filtering builds a new list and leaves itemsList3
                                        // unchanged, in its current order, so a later sort or
                                        // filter again sees every node.
                                        var adapter2: ServerListAdapter2 = ServerListAdapter2(this, itemsList31)
                                        val listView = findViewById<View>(R.id.listView) as ListView
                                        listView.adapter = null
                                        listView.adapter = adapter2
                                        supportActionBar?.title = "Server list " + itemsList31.size + " nodes"
                                    } catch (e: java.lang.Exception) {
                                    }
                                } else {
                                    val toast: Toast = Toast.makeText(this, "Invalid value!", Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            }
                        }
                        // A null listener just dismisses the dialog.
                        builder.setNegativeButton("Cancel", null)

                        val alert11 = builder.create()
                        alert11.show()
                        val button1 = alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                        button1.setTextColor(resources.getColor(R.color.colorAccent))

                        val textView = alert11.findViewById<View>(android.R.id.message) as TextView?
                        if (textView != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                            }
                        }
                    } else {
                        val toast: Toast = Toast.makeText(this, "Please wait a moment...", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } catch (e: java.lang.Exception) {
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
    /**
     * Neither super nor finish is called, so this activity stays in the task behind the dashboard.
     */
    public override fun onBackPressed() {
        val dashIntent = Intent(this, DashboardActivity::class.java)
        dashIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(dashIntent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.servers, menu)

        inflater.inflate(R.menu.search, menu)

        val searchView = menu.findItem(R.id.action_search)
                .actionView as SearchView

        // The hint is HTML so the font tag can set its color.
        searchView.queryHint = Html.fromHtml("<font color = #F0F0F0>" + "Type search here..." + "</font>")

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false lets the SearchView apply its default submit handling; filtering
                // happens as the text changes.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Any typing before the first pass finishes opens this notice instead of
                // filtering.
                if(loadState == 0){
                    val builder = AppAlertDialog.Builder(this@ServersActivity)

                    builder.setMessage("You should wait until analysis is complete and then use filter feature!")
                    builder.setCancelable(false)
                    builder.setNegativeButton("Close") { dialog, id ->
                        dialog.cancel()
                    }

                    val alert11 = builder.create()
                    alert11.setTitle("Notice")
                    alert11.show()
                    val textView = alert11.findViewById<View>(android.R.id.message) as TextView?
                    if (textView != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            textView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
                        }
                    }
                    // This dialog has no positive button, so button1 is null and the recoloring is
                    // skipped.
                    val button1 = alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                    button1?.setTextColor(resources.getColor(R.color.colorAccent))
                } else {
                    // Case-insensitive substring match on whole itemsList2 entries. An empty query
                    // matches every entry and restores the full list.
                    val listforFilter: MutableList<String> = ArrayList<String>()
                    itemsList2.forEach {
                        if (it.toLowerCase().contains(newText.toString().toLowerCase())) {
                            listforFilter.add(it)
                        }
                    }

                    val adapter2 : ServerDetailAdapter =
                        ServerDetailAdapter(this@ServersActivity, listforFilter )
                    val listView = findViewById<View>(R.id.listView) as ListView
                    listView.adapter = null
                    listView.adapter = adapter2
                }
                return true
            }
        })
        return true
    }

    fun loadRewardedAd() {
        // Keeps an ad that is already loaded instead of discarding it with a new request.
        if (this::mRewardedAd.isInitialized && mRewardedAd.isLoaded) {
            return
        }
        mRewardedAd = RewardedAd(this, "ca-app-pub-0000000000000000/0000000000")
        val adRequest = AdRequest.Builder().build()
        mRewardedAd.loadAd(adRequest, object : RewardedAdLoadCallback()  {
            // The failure is only recorded here; the next tap on a server reports it and retries.
            override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
                // Handle the error.
                mess = true
            }
            override fun onRewardedAdLoaded() {
            }
        })
    }

    /**
     * Each pass clears both result lists and sets loadState to 0 before measuring, so results from
     * an earlier pass never mix with this one.
     */
    fun loadServerList() {
        loadState = 0
        itemsList2.clear()
        itemsList3.clear()
        // The trailing comma in baseServerList leaves an empty last element, which the equals("")
        // check skips.
        val serverListArray = baseServerList.split(",")
        GlobalScope.launch(Dispatchers.IO) {
            // Every entry gets its own child coroutine under counterjob, so the connects run in
            // parallel. join below returns only when all children have finished.
            val counterjob = launch {
                serverListArray.forEach {
                    launch {
                        try {
                            if (!it.equals("")) {
                                val inputServerList = it.replace("\n","").split("•")
                                // Entries with fewer than five fields throw here and are dropped
                                // by the catch. Entries whose field 4 is eight characters or
                                // shorter are skipped.
                                if(inputServerList[4].length > 8) {
                                    val address = inputServerList[4]
                                    // Stays 999 when the connect fails or times out.
                                    var lat: Long = 999
                                    // Latency is the time needed to open a TCP connection on port 443
                                    try {
                                        val t1 = System.currentTimeMillis()
                                        val soc = Socket()
                                        soc.sendBufferSize = 8
                                        // Connect timeout is 1999 ms.
                                        soc.connect(InetSocketAddress( address, 443), 1999)
                                        soc.close()
                                        lat = (System.currentTimeMillis()-t1)
                                        // A connect measured at 0 ms is recorded as 1, so every
                                        // stored latency lies in 1..999, the range the latency
                                        // filter accepts.
                                        if (lat <= 0) { lat = 1 }
                                    } catch (e: Exception) {}
                                    // A connect that succeeds after 1500 ms is recorded as 999,
                                    // the same as an unreachable node. This keeps the prefix at
                                    // three digits.
                                    if (lat > 999) {
                                        lat = 999
                                    }
                                    // The children run in parallel on the IO dispatcher, so adding
                                    // to the shared lists must be serialized.
                                    synchronized(itemsList2) {
                                        itemsList2.add( it.replace("\n","" ) + "•" + lat.toString().padStart(3, '0') + " ms")
                                        itemsList3.add( lat.toString().padStart(3, '0') + " ms•" + it.replace("\n","" ))
                                    }
                                }
                            }
                        } catch (e: Exception) {}
                    }
                }
            }
            // After join, both lists hold every measured entry, in completion order.
            counterjob.join()
            counterjob.cancel()
            // Only itemsList2 is shuffled; itemsList3 keeps completion order until it is sorted.
            itemsList2.shuffle()
            val adapter2 : ServerDetailAdapter  = ServerDetailAdapter(this@ServersActivity, itemsList2 )
            withContext(Dispatchers.Main){
                // Set on the main thread together with the adapter swap, so menu actions unlock
                // only once the list shows the results.
                loadState = 1
                val listView = findViewById<View>(R.id.listView) as ListView
                listView.adapter = null
                listView.adapter = adapter2
                // For example, "12 nodes & 15+ servers". The node count is the number of measured
                // entries, and the server count is the running total from resolution.
                supportActionBar?.title = "${itemsList3.size} nodes & $serverCnt+ servers"
            }
        }
    }
    /**
     * Routes the toolbar's up arrow through onBackPressed, so it behaves the same as the back
     * button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
