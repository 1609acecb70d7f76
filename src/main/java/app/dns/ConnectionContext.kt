/*
 * Holds one VPN session: host, credentials and DNS pair are read from the preferences once, when
 * it is built, so later edits reach only the next session.
 */
package app.dns

import android.content.SharedPreferences
import android.os.ParcelFileDescriptor
import app.servers.layer.SslTerminal
import java.util.concurrent.atomic.AtomicBoolean

/** What the layers of one VPN session share: the settings it started with, its layers and its state. */
class ConnectionContext(prefs: SharedPreferences) {
    val host = prefs.getString("HOST", "").toString()
    val username = prefs.getString("USERNAME", "").toString()
    val password = prefs.getString("PASSWORD", "").toString()
    val dns1 = prefs.getString("SETUPDNS1", "").toString()
    val dns2 = prefs.getString("SETUPDNS2", "").toString()
    val terminal = SslTerminal(this)
    var tunnel: ParcelFileDescriptor? = null
    // Set from the Call Connect Ack until either side disconnects
    @Volatile
    var callUp = false
    /**
     * The first getAndSet in close flips this, so only that call tears the session down.
     */
    val closed = AtomicBoolean()
}
