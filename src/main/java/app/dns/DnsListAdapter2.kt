/*
 * Renders each pinged provider as a row: the entry is split on commas into latency, port-prefixed
 * name and the two DNS addresses, and the latency text is coloured through PingColors.
 */
package app.dns

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.sydetia.changednspro.R

/** The pinged providers, entries "NNN ms,port name,dns1,dns2": the latency first, then the DNSLIST entry. */
class DnsListAdapter2(private val activity: Activity, private val items: List<String>) :
    ArrayAdapter<String>(activity, R.layout.dnslist, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = activity.layoutInflater.inflate(R.layout.dnslist, null, true)
        val provider = rowView.findViewById<TextView>(R.id.provider)
        val dns1 = rowView.findViewById<TextView>(R.id.dns1)
        val dns2 = rowView.findViewById<TextView>(R.id.dns2)
        val lacenty = rowView.findViewById<TextView>(R.id.lacenty)
        val portion = items[position].replace("\n", "").split(",")
        // The name field starts with a three-character port and a space, e.g. "053 Closed DNS"
        // shows as "Closed DNS".
        provider.text = portion[1].drop(4)
        dns1.text = portion[2]
        dns2.text = portion[3]
        lacenty.text = portion[0]
        // Needs three leading digits: "999 ms" gives 999, which picks the colour.
        lacenty.setTextColor(Color.parseColor(PingColors.colorForPing(portion[0].substring(0, 3).toInt())))
        return rowView
    }
}
