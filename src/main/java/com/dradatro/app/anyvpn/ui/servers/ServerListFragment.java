/*
 * Base fragment for one tab of servers. onReady builds a grid RecyclerView and a ServerAdapter,
 * then asks DefaultServerListPresenter to load the list type given by the "type" argument. Results
 * come back through update, which marks the row of NodeManager's current node. Subclasses set the
 * grid's column count and view cache size. A tap ends the hosting activity with the chosen
 * server's id as its result code.
 */
package com.dradatro.app.anyvpn.ui.servers;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wazirllc.canadavpnpro.R;

import app.vpn.base.BaseMvpFragment;
import app.vpn.base.BasePresenter;
import app.vpn.client.core.ui.servers.DefaultServerListPresenter;
import app.vpn.client.core.ui.servers.ServerListView;
import app.vpn.client.core.ui.servers.adapter.ServerAdapter;
import app.vpn.client.core.ui.servers.model.ServerItem;
import app.vpn.client.core.ui.servers.model.ServerSubItem;
import app.vpn.connection.NodeManager;
import app.vpn.model2.VpnServer;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of servers: the list of the "type" argument (NodeManager.listNodes) as ServerItem rows,
 * the current node checked. Tapping a row finishes the activity with the server id as result code.
 */
public abstract class ServerListFragment extends BaseMvpFragment<ServerListView, DefaultServerListPresenter>
        implements ServerListView {
    public RecyclerView recyclerView;
    public ServerAdapter adapter;

    public abstract int getSpanCount();

    public abstract int getPreloadCount();

    @Override
    public int getLayoutId() {
        return R.layout.server_list_fragment;
    }

    @Override
    public BasePresenter<ServerListView> createPresenter() {
        return new DefaultServerListPresenter();
    }

    @Override
    public void onReady() {
        recyclerView = getView().findViewById(R.id.server_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        // Keeps this many off-screen rows' views ready for reuse; the subclass supplies the
        // number.
        recyclerView.setItemViewCacheSize(getPreloadCount());
        adapter = new ServerAdapter(new ArrayList<>(), false);
        adapter.setOnItemClickListener((a, v, position) -> {
            Activity activity = getActivity();
            // The id is passed as the result code itself, so the caller reads it from resultCode
            // rather than from an Intent.
            activity.setResult(((ServerItem) a.mData.get(position)).serverId);
            activity.finish();
        });
        recyclerView.setAdapter(adapter);
        // The adapter exists before loading starts; a missing "type" argument reads as 0.
        getPresenter().loadServers(getArguments().getInt("type"));
    }

    public void update(Object servers) {
        VpnServer current = NodeManager.instance.getCurrentNode();
        List<MultiItemEntity> rows = new ArrayList<>();
        for (Object sub : (List<?>) servers) {
            ServerItem item = new ServerItem((ServerSubItem) sub);
            // With no current node no row is checked; otherwise only rows whose serverId equals
            // the current node's id are checked.
            item.selected = current != null && current.id == item.serverId;
            rows.add(item);
        }
        adapter.setNewData(rows);
    }
}
