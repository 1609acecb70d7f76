/*
 * Builds each server-list row from a text entry whose newlines are removed and whose fields are
 * split on '•'. It fills a flag image, hostname, location, description and ping text, then colors
 * the hostname and ping by the ping value. A new row is inflated on every call and convertView is
 * not reused.
 */
package app.dns

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.sydetia.changednspro.R
import java.util.Locale

open class ServerListAdapter2(private val activity: Activity, private val servers: List<String>) :
    ArrayAdapter<String>(activity, R.layout.serverlist, servers) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = activity.layoutInflater
        val rowView = inflater.inflate(R.layout.serverlist, null, true)
        val imageView = rowView.findViewById<ImageView>(R.id.flags)
        val textResponse = rowView.findViewById<TextView>(R.id.hostname)
        val textResponse1 = rowView.findViewById<TextView>(R.id.location)
        val textResponse2 = rowView.findViewById<TextView>(R.id.description)
        val textResponse3 = rowView.findViewById<TextView>(R.id.lacenty)
        try {
            // Entry fields are separated by '•'; the first field starts with the ping value
            val portion: List<String> = servers[position].replace("\n", "").split("•")
            // The flag is set only when field 1 is longer than two characters; its first two
            // characters, lowercased, name the drawable, e.g. "US-east" looks up drawable/isous.
            if (portion[1].length > 2) {
                imageView.setImageResource(
                    activity.getResources().getIdentifier(
                        "drawable/iso" + portion[1].substring(0, 2).lowercase(Locale.getDefault()),
                        null,
                        activity.getPackageName()
                    )
                )
            }
            // The entry needs at least six fields; with fewer, indexing throws, the catch below
            // swallows it, and the row is returned with the views filled so far.
            textResponse.text = portion[1] + " → " + portion[5]
            textResponse1.text = portion[2] + " " + portion[3]
            textResponse2.text = portion[4]
            textResponse3.text = portion[0]
            // The first three characters of field 0 are parsed as the ping, e.g. "045ms" gives 45;
            // a shorter or non-numeric value throws and leaves both colors unset.
            textResponse.setTextColor(Color.parseColor(PingColors.colorForPing(portion[0].substring(0, 3).toInt())))
            textResponse3.setTextColor(Color.parseColor(PingColors.colorForPing(portion[0].substring(0, 3).toInt())))
        } catch (e: Exception) {
        }
        return rowView
    }
}
