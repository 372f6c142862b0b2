/*
 * A server row of type 1 built from a VpnServer's name, icon, load and id. The constructor always
 * sets pingTime to 1000, so callers such as DefaultServerListPresenter assign the real ping
 * afterwards.
 */
package app.vpn.client.core.ui.servers.model;

import app.vpn.model2.VpnServer;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ServerSubItem extends AbstractExpandableItem implements MultiItemEntity {
    public String name;
    public String icon;
    public long pingTime = 1000;
    public int serverId;
    public int load;

    public ServerSubItem() {
    }

    public ServerSubItem(VpnServer server) {
        name = server.getName();
        icon = server.getIcon();
        load = server.getLoad();
        pingTime = 1000;
        serverId = server.id;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
