/*
 * Adapts a list of comma-separated provider lines to rows of the dnslist layout. For each position
 * it inflates a row and fills in the provider name, two DNS addresses and a latency placeholder
 * taken from the parsed line.
 */
package app.dns;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydetia.changednspro.R;

import java.util.List;

import kotlin.text.StringsKt;

public final class DnsListAdapter extends ArrayAdapter<String> {
    public final Activity context;
    public final List<String> items;

    public DnsListAdapter(Activity activity, List<String> list) {
        super(activity, R.layout.dnslist, list);
        this.context = activity;
        this.items = list;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = this.context.getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.dnslist, null, true);

        TextView provider = inflate.findViewById(R.id.provider);
        TextView dns1 = inflate.findViewById(R.id.dns1);
        TextView dns2 = inflate.findViewById(R.id.dns2);
        TextView lacenty = inflate.findViewById(R.id.lacenty);

        // Each entry is a comma-separated line: provider, first DNS, second DNS
        String str1 = StringsKt.replace(this.items.get(i), "\n", "", false);
        // A line with fewer than three fields makes one of the get calls below throw
        // IndexOutOfBoundsException.
        List<String> str2 = StringsKt.split(str1, new String[]{","}, false, 0);

        // The first four characters of the provider field are skipped; for example "0001Name"
        // shows as "Name".
        provider.setText(StringsKt.drop(str2.get(0), 4));

        dns1.setText(str2.get(1));
        dns2.setText(str2.get(2));
        lacenty.setText("... ms");

        return inflate;
    }
}
