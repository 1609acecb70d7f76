/*
 * Draws one row per raw server entry: the '•'-separated fields fill the hostname, location and
 * description, the name's first two letters choose a flag drawable, and the latency shows "... ms"
 * because nothing has been measured for these entries.
 */
package app.dns

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.sydetia.changednspro.R
import java.util.Locale

/** The servers as DNSSERVERLIST holds them, before they are analysed. */
class ServerListAdapter(private val activity: Activity, private val servers: List<String>) :
    ArrayAdapter<String>(activity, R.layout.serverlist, servers) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = activity.layoutInflater.inflate(R.layout.serverlist, null, true)
        val imageView = rowView.findViewById<ImageView>(R.id.flags)
        val textResponse = rowView.findViewById<TextView>(R.id.hostname)
        val textResponse1 = rowView.findViewById<TextView>(R.id.location)
        val textResponse2 = rowView.findViewById<TextView>(R.id.description)
        val textResponse3 = rowView.findViewById<TextView>(R.id.lacenty)
        // An entry with fewer than four fields throws on indexing; the empty catch returns the row
        // filled up to that point.
        try {
            // Entry fields are separated by '•'; the first is the node's name, which picks the flag
            val portion: List<String> = servers[position].replace("\n", "").split("•")
            // Names of two characters or fewer get no flag; a name "CA01" looks up
            // "drawable/isoca".
            if (portion[0].length > 2) {
                imageView.setImageResource(
                    activity.resources.getIdentifier(
                        "drawable/iso" + portion[0].substring(0, 2).lowercase(Locale.getDefault()),
                        null,
                        activity.packageName
                    )
                )
            }
            textResponse.text = portion[0]
            // The location joins the second and third fields with a space.
            textResponse1.text = portion[1] + " " + portion[2]
            textResponse2.text = portion[3]
            // Nothing is measured yet
            textResponse3.text = "... ms"
        } catch (e: Exception) {
        }
        return rowView
    }
}
