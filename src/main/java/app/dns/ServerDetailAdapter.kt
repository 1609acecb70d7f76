package app.dns

import android.app.Activity

/**
 * The analysed servers, rows "NAME•field•field•field•address•NNN ms", shown as ServerListAdapter2 shows its twin
 * rows, which hold the latency first.
 */
class ServerDetailAdapter(activity: Activity, servers: List<String>) :
    ServerListAdapter2(activity, servers.map { it.substringAfterLast("•") + "•" + it.substringBeforeLast("•") })
