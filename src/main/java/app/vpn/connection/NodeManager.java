/*
 * Keeps the in-memory VPN server catalogue and the user's server choices, backed by
 * SharedPreferences. init must run first: it stores the Context that every preference call needs,
 * builds a country-code to display-name map, and passes a cached config from a private file to
 * loadConfig, which rebuilds the server set. listNodes serves the best, recent, recommended and
 * all-server views. setCurrentNode and getCurrentNode persist the chosen server id, and
 * setCurrentNode also adds the previously chosen id to the recent set. checkInvalidPorts reports a
 * server's unusable ports to the backend.
 */
package app.vpn.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.vpn.model2.AppConfig;
import app.vpn.model2.ClientProfile;
import app.vpn.model2.CommonUtils;
import app.vpn.model2.ResultStatus;
import app.vpn.model2.VpnServer;

import app.vpn.util.HttpClient;

import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class NodeManager {

    /**
     * Created eagerly as the one shared instance, but it has no Context until init is called.
     */
    public static NodeManager instance = new NodeManager();
    /**
     * Maps an ISO country code to a localized country name; it is filled by init and stays null
     * until then.
     */
    public Map<String, String> countryNames;
    public Context context;

    /**
     * 所有服务器列表
     */
    public HashSet<VpnServer> nodes = new HashSet<>();

    /**
     * Holds the last config passed to loadConfig, even when that config produced no servers.
     */
    public AppConfig config;
    /**
     * 推荐服务器
     */
    public ArrayList<VpnServer> recommendedNodes = new ArrayList<>();

    /**
     * 0： 最佳线路
     * 1： 最近访问
     * 2： 推荐服务器
     * 5： 所有服务器
     */
    public ArrayList<VpnServer> listNodes(int associatedType) {
        // A new list is built on each call, so callers can change it without touching the stored
        // lists; type 0 gives at most one entry and an unknown type gives an empty list.
        ArrayList<VpnServer> nodes = new ArrayList<>();

        if (associatedType == 0) {
            if (recommendedNodes.size() > 0) {

                nodes.add(recommendedNodes.get(0));

            }
        } else if (associatedType == 1) {

            nodes = new ArrayList<>();

            SharedPreferences preferences =
                    context.getSharedPreferences("vpapp", Context.MODE_PRIVATE);

            // Stored ids are decimal strings of server ids, which are host hash codes, and are
            // parsed back to int below.
            Set<String> ids = preferences.getStringSet("recent", new HashSet<>());

            HashSet<String> keptIds = new HashSet<>();

            // findNodeById falls back to the first node, so an id with no match still maps to that
            // node whenever nodes is non-empty; ids are dropped only when the catalogue is empty.
            for (String id : ids) {
                VpnServer server = findNodeById(Integer.parseInt(id));
                if (server != null) {
                    nodes.add(server);
                    keptIds.add(id);
                }
            }

            // Writes back only the ids that resolved; commit writes synchronously on the calling
            // thread.
            preferences.edit().putStringSet("recent", keptIds).commit();

        } else if (associatedType == 2) {

            // Recommended servers are loaded from preferences the first time they are requested.
            if (recommendedNodes.isEmpty())
                loadRecommended();

            nodes.addAll(recommendedNodes);

        } else if (associatedType == 5) {
            nodes.addAll(this.nodes);
        }
        return nodes;
    }

    /**
     * Scans nodes linearly for a matching id. With no match it returns the first node the
     * iteration produced, so it returns null only for an empty set; for example, id 0, the default
     * when nothing was saved, yields whichever server iterates first.
     */
    public VpnServer findNodeById(int id) {
        VpnServer first = null;
        Iterator<VpnServer> iterator = nodes.iterator();
        while (iterator.hasNext()) {
            VpnServer vp = iterator.next();
            if (first == null) {
                first = vp;
            }

            if (vp.id == id) {
                return vp;
            }
        }
        return first;
    }

    /**
     * Picks the first recommended server only when getCurrentNode returns null, which happens only
     * while nodes is empty.
     */
    public final void selectDefaultNode() {
        if (getCurrentNode() == null) {
            if (recommendedNodes.size() > 0) {
                setCurrentNode(recommendedNodes.get(0));
            }
        }
    }

    /**
     * 设置当前使用节点
     */
    public void setCurrentNode(VpnServer server) {
        if (server == null) return;

        SharedPreferences preference =
                context.getSharedPreferences("myvp", Context.MODE_PRIVATE);

        // Reads the previous choice before it is overwritten; 0 means nothing had been chosen yet.
        int originNodeId = preference.getInt("my_vpn", 0);

        preference.edit().putInt("my_vpn", server.getId()).commit();

        // The outgoing server becomes a recent entry, not the new one, and only once: the loop
        // returns early if its id is already stored. Choosing A, then B, then C stores A and B.
        if (originNodeId != 0) {

            SharedPreferences preferences =
                    context.getSharedPreferences("vpapp", Context.MODE_PRIVATE);

            // 复制一份，直接修改返回的集合不会被写入
            Set<String> ids = new HashSet<>(preferences.getStringSet("recent", new HashSet<>()));

            for (String id : ids) {
                if (originNodeId == Integer.parseInt(id)) {
                    return;
                }
            }

            ids.add(String.valueOf(originNodeId));

            preferences.edit().putStringSet("recent", ids).commit();
        }

    }

    public VpnServer getCurrentNode() {

        SharedPreferences sp = context.getSharedPreferences("myvp", Context.MODE_PRIVATE);

        int id = sp.getInt("my_vpn", 0);

        return findNodeById(id);
    }

    public void init(Context context) {
        try {
            this.context = context;

            try {

                // Locale lookup has its own try block so that a failure here still lets the cached
                // config load.
                Locale[] locales = Locale.getAvailableLocales();

                countryNames = new HashMap<>();

                for (Locale locale : locales) {
                    String code = locale.getCountry();
                    String name = locale.getDisplayCountry();
                    // Locales without a country are skipped; locales sharing a country code
                    // overwrite each other, so the last one listed wins.
                    if (!TextUtils.isEmpty(code)) {
                        countryNames.put(code, name);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // When the file is missing, for example on first launch, this throws and the outer
            // catch handles it, leaving nodes empty until loadConfig gets fresh data.
            FileInputStream io = context.openFileInput("vpn_cfg");

            AppConfig cacheCfg = (AppConfig) CommonUtils.readFile(io, true);

            if (cacheCfg != null) {

                loadConfig(cacheCfg);

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each server entry of the config into a VpnServer and swaps in the whole set at once.
     */
    public void loadConfig(AppConfig cfg) {

        if (cfg == null) return;

        this.config = cfg;

        HashSet<VpnServer> curServers = new HashSet<>();

        for (AppConfig.ServerInfo m : cfg.getServers()) {

            m.setOports(m.getOports());
            m.setTports(m.getTports());
            ArrayList<String> tcpPorts = m.getTcpPorts();

            VpnServer server = new VpnServer();

            server.country = m.getCountry();

            server.node = m.getAlisa_name();

            // The display name is the country name and the alias joined by one space.
            server.name = m.getCountry_name() + " " + server.node;

            server.ip = m.getHost();

            server.tcpPorts = tcpPorts.toArray(new String[tcpPorts.size()]);

            ArrayList<String> udpPorts = m.getUdpPorts();

            server.udpPorts = udpPorts.toArray(new String[udpPorts.size()]);

            ArrayList<String> ikevPorts = m.getIkevPorts();

            server.ikevPorts = ikevPorts.toArray(new String[ikevPorts.size()]);

            // The id is the hash of the host string, so the same host keeps the same id across
            // reloads, which lets stored recent, recommended and current ids still resolve; two
            // entries with the same host share an id.
            server.id = server.ip.hashCode();

            server.icon = m.getIcon();

            server.load = m.getLoad();

            server.city = m.getCity();

            curServers.add(server);

        }

        synchronized (nodes) {
            // An empty server list leaves the previous set in place rather than clearing the
            // catalogue.
            if (!curServers.isEmpty()) {
                nodes = curServers;
            }
        }
    }

    /**
     * 从本地存储加载推荐服务器
     */
    public void loadRecommended() {

        SharedPreferences preferences = context.getSharedPreferences("vpapp", Context.MODE_PRIVATE);

        // Ids from the 'recom' set are appended without clearing the list, and the contains check
        // keeps duplicates out, so repeated calls add only new matches.
        Set<String> ids = preferences.getStringSet("recom", new HashSet<String>());

        for (String id : ids) {
            VpnServer s = findNodeById(Integer.parseInt(id));
            if (s != null) {
                if (!recommendedNodes.contains(s))
                    recommendedNodes.add(s);
            }
        }

        // Once recommendations exist, a default server is chosen if none is current.
        selectDefaultNode();
    }

    /**
     * 在服务端排除不能使用的端口
     */
    public void checkInvalidPorts(VpnServer usedServer) {
        if (usedServer == null) return;

        // Latency is measured before the empty-port check, so it is taken even when there is
        // nothing to report.
        Float ms = HttpClient.ping(usedServer.getIp(), true);

        ArrayList<String> invalidPorts = usedServer.getAllInvalidPorts();

        if (invalidPorts.isEmpty()) return;

        // Posts host, invalid ports and latency to s/send; the subscription discards both the
        // response and any error.
        HttpClient.post("s/send",
                new ClientProfile(context, usedServer.ip, invalidPorts, ms),
                ResultStatus.class)
                .observeOn(Schedulers.io())
                .subscribe(c -> {
                }, e -> {
                });
    }

    /**
     * 获取国家显示名称
     */
    public String getCountryName(String key) {
        // Returns null for an unknown code or before init has filled the map.
        return countryNames.get(key);
    }
}
