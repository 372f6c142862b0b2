/*
 * Loads the servers of one type from NodeManager and hands them to the attached view as
 * ServerSubItem lists, in two passes. The first pass copies each server's stored pingTime into its
 * item. The second pass pings every server through HttpClient, writes the result back onto the
 * VpnServer and sends a second list. Both passes do their work on the io scheduler, deliver on the
 * main thread and drop any error.
 */
package app.vpn.client.core.ui.servers;

import app.vpn.connection.NodeManager;
import app.vpn.model2.CommonUtils;
import app.vpn.model2.VpnServer;
import app.vpn.client.core.ui.servers.model.ServerSubItem;
import app.vpn.util.HttpClient;

import com.dradatro.app.anyvpn.ui.servers.ServerListFragment;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DefaultServerListPresenter extends ServerListPresenter<ServerListView> {
  @Override
  public void loadServers(final int type) {
    Single.create(
            new SingleOnSubscribe<List<ServerSubItem>>() {
              @Override
              public void subscribe(SingleEmitter<List<ServerSubItem>> emitter) throws Exception {
                // This is the same listNodes(type) call as the measuring pass below, but no
                // network work is done here, so this list can reach the view before the pings
                // finish.
                ArrayList<VpnServer> servers = NodeManager.instance.listNodes(type);
                List<ServerSubItem> l = new ArrayList<>();
                for (VpnServer s : servers) {
                  long pingTime = s.pingTime;
                  ServerSubItem item = new ServerSubItem(s);
                  item.pingTime = pingTime;
                  l.add(item);
                }
                emitter.onSuccess(l);
              }
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<List<ServerSubItem>>() {
              @Override
              public void accept(List<ServerSubItem> serverSubItems) throws Exception {
                // The view is checked when the list arrives, after the background work; a null
                // view drops the list, and the cast requires the view to be a ServerListFragment.
                if (view != null) {
                  ((ServerListFragment) view).update(serverSubItems);
                }
              }
            },
            NoOpErrorLogger.INSTANCE);

    Callable<List<ServerSubItem>> supplier =
        new Callable<List<ServerSubItem>>() {
          @Override
          public List<ServerSubItem> call() throws Exception {
            ArrayList<VpnServer> servers = NodeManager.instance.listNodes(type);
            List<ServerSubItem> l = new ArrayList<>();
            for (VpnServer s : servers) {
              // The measured ping is cast to long and stored on the VpnServer as well as on the
              // item, so anything holding that server object sees the new value.
              long pingTime = (long) HttpClient.ping(s.getIp(), false);
              s.pingTime = pingTime;
              ServerSubItem item = new ServerSubItem(s);
              item.pingTime = pingTime;
              l.add(item);
            }
            return l;
          }
        };

    Single.fromCallable(supplier)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<List<ServerSubItem>>() {
              @Override
              public void accept(List<ServerSubItem> serverSubItems) throws Exception {
                if (view != null) {
                  ((ServerListFragment) view).update(serverSubItems);
                }
              }
            },
            NoOpErrorConsumer.INSTANCE);
  }
}
