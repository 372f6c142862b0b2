package app.vpn.client.core.ui.servers.adapter;

import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.vpn.client.core.ui.servers.model.ServerItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.wazirllc.canadavpnpro.R;

import e.c.a.c.a.b_2;
import e.c.a.c.a.c_2;

import java.util.List;

/**
 * View type 0 is a ServerItem row and type 1 is a ServerSubItem row; each maps to its own layout
 * in layoutIds.
 */
public class ServerAdapter extends b_2 {
    public SparseIntArray layoutIds;

    public ServerAdapter(List<e.c.a.c.a.e.b_2> data, boolean flag) {
        super(0, data);
        // layoutIds has no initializer, so it is created here before the first put.
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(0, R.layout.server_item);
        layoutIds.put(1, R.layout.server_sub_item);
    }

    @Override
    public void a(c_2 helper, Object item) {
        e.c.a.c.a.e.b_2 b = (e.c.a.c.a.e.b_2) item;
        // The type code from a() picks the binding; any code other than 0 is treated as a sub item
        // and binds nothing.
        switch (b.a()) {
            case 0:
                ServerItem server = (ServerItem) b;
                ImageView regionFlag = helper.c(R.id.item_regionFlag);
                TextView countryName = helper.c(R.id.item_country_name);
                TextView serverLoad = helper.c(R.id.item_server_load);
                TextView pingTime = helper.c(R.id.item_ping_time);
                RadioButton radioButton = helper.c(R.id.item_radio_button);
                radioButton.setChecked(server.selected);
                RequestCreator request = Picasso.get().load(server.flagUrl);
                request.placeholder(R.drawable.ic_default_server);
                request.into(regionFlag, null);
                countryName.setText(server.name);
                serverLoad.setText(server.load + "%");
                // Load text always uses the best colour, whatever the value.
                serverLoad.setTextColor(u.getResources().getColor(R.color.color_best));
                pingTime.setText(server.ping + "");

                // Ping colour bands: up to 200 is best, 201 to 400 is good, and above 400 is bad.
                // For example, 350 is good, and the default of 1000 is bad.
                int color = R.color.color_bad;
                if (server.ping > 200) {
                    if (server.ping <= 400) {
                        color = R.color.color_good;
                    } else {
                        color = R.color.color_bad;
                    }
                } else {
                    color = R.color.color_best;
                }
                pingTime.setTextColor(u.getResources().getColor(color));
                break;
            default:
                break;
        }
    }

    @Override
    public int c(int position) {
        Object item = x.get(position);
        if (item instanceof e.c.a.c.a.e.b_2) {
            return ((e.c.a.c.a.e.b_2) item).a();
        }
        // Items without a type code get -0xff (-255), which has no entry in layoutIds.
        return -0xff;
    }

    @Override
    public c_2 d(ViewGroup parent, int viewType) {

        // A view type with no layout entry is passed on as layout id -404.
        return c(parent, layoutIds.get(viewType, -404));
    }
}
