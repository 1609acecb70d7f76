package app.dns;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import b.w.c.j;

import com.sydetia.changednspro.R;

import java.util.List;

public final class DnsListAdapter extends ArrayAdapter<String> {
    public final Activity context;
    public final List<String> items;

    public DnsListAdapter(Activity activity, List<String> list) {
        super(activity, R.layout.dnslist, list);
        j.e(activity, "context");
        j.e(list, "input");
        this.context = activity;
        this.items = list;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        j.e(viewGroup, "parent");

        LayoutInflater layoutInflater = this.context.getLayoutInflater();
        j.d(layoutInflater, "context.layoutInflater");
        // A new row is inflated on every call, and the passed-in view is not reused. With a null
        // root, the attach flag has no effect.
        View inflate = layoutInflater.inflate(R.layout.dnslist, (ViewGroup) null, true);

        TextView provider = inflate.findViewById(R.id.provider);
        TextView dns1 = inflate.findViewById(R.id.dns1);
        TextView dns2 = inflate.findViewById(R.id.dns2);
        TextView lacenty = inflate.findViewById(R.id.lacenty);

        j.d(provider, "rowView.findViewById(R.id.provider)");
        j.d(dns1, "rowView.findViewById(R.id.dns1)");
        j.d(dns2, "rowView.findViewById(R.id.dns2)");
        j.d(lacenty, "rowView.findViewById(R.id.lacenty)");

        // Each entry is a comma-separated line: provider, first DNS, second DNS
        String str1 = b.a.a.a.v0.m.o1.c.W(this.items.get(i), "\n", "", false, 4);
        // Needs at least three fields. A line with fewer commas makes get(1) or get(2) throw
        // IndexOutOfBoundsException.
        List<String> str2 = b.b0.i.q(str1, new String[]{","}, false, 0, 6);

        provider.setText(b.b0.i.c(str2.get(0), 4));

        dns1.setText(str2.get(1));
        dns2.setText(str2.get(2));
        // Fixed placeholder text; this method never shows a measured value.
        lacenty.setText("... ms");

        j.d(inflate, "rowView");
        return inflate;
    }
}
