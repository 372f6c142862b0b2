/*
 * A top-level server row of type 0 for ServerAdapter, expandable over ServerSubItem children. The
 * copy constructor takes the name, the icon as flagUrl, load, ping and id from a sub item and
 * leaves selected false. Without it, ping starts at 1000.
 */
package app.vpn.client.core.ui.servers.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ServerItem extends AbstractExpandableItem<ServerSubItem> implements MultiItemEntity {
    public String name;
    public String flagUrl;
    public long ping = 1000;
    public int serverId;
    public boolean selected;
    public int load;

    public ServerItem() {
    }

    public ServerItem(ServerSubItem subItem) {
        name = subItem.name;
        flagUrl = subItem.icon;
        load = subItem.load;
        ping = subItem.pingTime;
        serverId = subItem.serverId;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
