/*
 * Binds server rows to a list through BaseQuickAdapter and picks each row's layout from its
 * MultiItemEntity type code. getDefItemViewType reads the code, and onCreateDefViewHolder maps it
 * to a layout through layoutIds. convert then fills type 0 rows with a flag image, name, load and
 * a colour-coded ping. Rows of type 1 get their layout but no bound data.
 */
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ServerAdapter extends BaseQuickAdapter {
    /**
     * Maps item type codes to layout resources: 0 to server_item and 1 to server_sub_item.
     */
    public SparseIntArray layoutIds;

    public ServerAdapter(List<MultiItemEntity> data, boolean flag) {
        // The layout id passed up is 0 because onCreateDefViewHolder, overridden below, picks the
        // layout for each type.
        super(0, data);
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(0, R.layout.server_item);
        layoutIds.put(1, R.layout.server_sub_item);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        MultiItemEntity entity = (MultiItemEntity) item;
        // The type code from getItemType() picks the binding; any code other than 0 is treated as a sub item
        // and binds nothing.
        switch (entity.getItemType()) {
            case 0:
                ServerItem server = (ServerItem) entity;
                ImageView regionFlag = helper.getView(R.id.item_regionFlag);
                TextView countryName = helper.getView(R.id.item_country_name);
                TextView serverLoad = helper.getView(R.id.item_server_load);
                TextView pingTime = helper.getView(R.id.item_ping_time);
                RadioButton radioButton = helper.getView(R.id.item_radio_button);
                radioButton.setChecked(server.selected);
                // Picasso loads the flag image from the item's URL and shows ic_default_server
                // until it arrives; the null callback means the load result is not observed.
                RequestCreator request = Picasso.get().load(server.flagUrl);
                request.placeholder(R.drawable.ic_default_server);
                request.into(regionFlag, null);
                countryName.setText(server.name);
                serverLoad.setText(server.load + "%");
                // The load text colour is color_best whatever the load value.
                serverLoad.setTextColor(mContext.getResources().getColor(R.color.color_best));
                pingTime.setText(server.ping + "");

                // Ping colour bands: up to 200 is best, 201 to 400 is good, and above 400 is bad.
                // For example, 150 gives color_best, 350 gives color_good, and the default 1000
                // gives color_bad.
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
                pingTime.setTextColor(mContext.getResources().getColor(color));
                break;
            default:
                break;
        }
    }

    @Override
    public int getDefItemViewType(int position) {
        Object item = mData.get(position);
        if (item instanceof MultiItemEntity) {
            return ((MultiItemEntity) item).getItemType();
        }
        // An item that is not a MultiItemEntity gets -0xff, a code with no entry in layoutIds.
        return -0xff;
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        // A type missing from layoutIds falls back to -404 as the layout id.
        return createBaseViewHolder(parent, layoutIds.get(viewType, -404));
    }
}
