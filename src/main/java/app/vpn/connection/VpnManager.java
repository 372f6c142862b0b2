/*
 * Singleton front for the app's VPN connections. It does the one-time setup for the main process,
 * chooses between an OpenVPN controller and an IKE controller, and forwards connect, status and
 * callback calls to whichever is active. startup must run first: it fetches the encrypted server
 * config, schedules config refetches and message polling, loads the bundled certificate and
 * profiles, and builds the connections array that attach and chooseVpnType index. Config comes
 * from fetchConfig, which falls back to loadServerList, and both hand off to storeConfig, which
 * saves it and feeds NodeManager on the main thread. connect enforces a permission flag and a
 * daily received-bytes cap, and checks the cap again every five minutes.
 */
package app.vpn.connection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.blinkt.openvpn.VpnProfile;
import com.blinkt.openvpn.core.ConfigParser;
import com.blinkt.openvpn.core.NativeUtils;
import com.dradatro.app.anyvpn.core.LocationSingleton;
import com.dradatro.app.anyvpn.data.VpnType;

import app.openvpn.profile.VpnProfileStore;
import app.vpn.control.VpnController;
import e.j.a.b.ikev2.Ikev2Connection;
import app.vpn.model2.AppConfig;
import app.vpn.model2.CommonUtils;
import app.vpn.model2.MessageListRequest;
import app.vpn.model2.MessageListResponse;
import app.vpn.model2.PortCodes;
import app.vpn.model2.ReportConfig;
import app.vpn.model2.VpnServer;
import e.j.a.b.openvpn.OpenVpnConnection;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.util.Base64Util;
import app.vpn.util.HttpClient;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.ikev2.android.logic.TrustedCertificateManager;

public final class VpnManager implements VpnController {
    /**
     * Cleared by LocationDataCallback. While it is false, connect does nothing.
     */
    public boolean permitted = true;

    public static VpnManager getInstance() {
        return INSTANCE;
    }

    public interface ConnectCallback {
    }

    /**
     * Target of every forwarding method; one element of connections, or null before attach.
     */
    public VpnController activeConnection;
    /**
     * Delay in milliseconds before the next message fetch; scheduleMessageFetch keeps it when it
     * is called with zero.
     */
    public long retryDelay;
    /**
     * Repeating daily-limit check started by connect and removed by disconnect.
     */
    public ScheduledFuture limitCheckTask;
    /**
     * One thread runs both the limit check and the hourly config refetch, so a slow task delays
     * the other.
     */
    public ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    public ConnectPresenterBase statusListener;
    public Context appContext;
    /**
     * Index 0 is the OpenVPN controller and index 1 the IKE controller. Only startup sets it, and
     * attach and chooseVpnType need it.
     */
    public VpnController[] connections;
    /**
     * Holds the newest successful response with a non-empty message list. An empty successful
     * reply keeps the older one.
     */
    public MessageListResponse lastMessage;
    /**
     * Set when connect finds no current node. storeConfig clears it and calls connect again once
     * config arrives. A failed fallback fetch clears it and disconnects.
     */
    public boolean reconnectPending;
    /**
     * Handler on the main looper. Worker threads post controller calls and NodeManager updates
     * through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getStatus() {
        VpnController connection = this.activeConnection;
        // Returns 0 when no controller is active.
        return connection != null ? connection.getStatus() : 0;
    }

    /**
     * Returns false once the bytes received since the stored day-start counter reach the cap; the
     * default cap is 1073741824 bytes (1 GiB). If the stored first-use time is not within today's
     * local midnight-to-midnight span, a new day starts: now and the current counter are stored,
     * and the check passes. Example: start 500 MB, counter 1.6 GB, so 1.1 GB used, which is at
     * least the 1 GiB cap, so the result is false. A counter below the stored start gives a
     * negative difference and passes.
     */
    public boolean isWithinDailyLimit() {
        long firstUseTime = HttpClient.getLong("app.first.used.time", 0L);
        long rxBytes = HttpClient.getRxBytes();
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        long begin = instance.getTimeInMillis();
        // Last millisecond of today. A first-use time from an earlier day, or later than today,
        // falls outside and resets the day.
        long end = begin + TimeUnit.HOURS.toMillis(24L) - 1L;
        boolean isCurrent = firstUseTime >= begin && firstUseTime <= end;
        if (isCurrent) {
            long dayStartRx = HttpClient.getLong("app.today.rx.data", 0L);
            long usedToday = rxBytes - dayStartRx;
            long limitCap = HttpClient.getLong("app.vpn.limit.cap", 1073741824L);

            if (usedToday >= limitCap)
                return false;// 已经达到流量限额
        } else {
            HttpClient.putLong("app.first.used.time", System.currentTimeMillis());
            HttpClient.putLong("app.today.rx.data", rxBytes);
        }
        return true;
    }

    @Override
    public void connect() {
        if (!this.permitted) {
            return;
        }

        // State 20 tells the listener that the daily cap is reached. statusListener must already
        // be set through setCallback before this call.
        if (!this.isWithinDailyLimit()) {
            // 流量达到当日限制
            statusListener.onStateChanged(20);
            return;
        }

        // 每5分钟检查当日流量，超限时断开连接
        if (limitCheckTask != null) scheduler.remove((Runnable) limitCheckTask);
        limitCheckTask = scheduler.scheduleAtFixedRate(() -> {
            try {
                if (!isWithinDailyLimit()) {
                    // Runs disconnect on the main looper, where the other controller calls also
                    // run.
                    mainHandler.post(() -> disconnect());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 5L, 5L, TimeUnit.MINUTES);

        // The controller is chosen again on every connect, so a change in network, mode setting or
        // region takes effect here.
        VpnController controller = chooseVpnType(appContext);
        VpnController previous = this.activeConnection;
        if (previous != controller) {
            if (previous != null)
                previous.prepare();
            this.activeConnection = controller;
            this.activeConnection.setCallback(this.statusListener);
        }

        // Pings block, so the node checks run on a new thread and the actual connect is posted
        // back to the main thread.
        new Thread(() -> {
            if (activeConnection != null) {
                VpnServer currentNode = NodeManager.instance.getCurrentNode();
                if (currentNode != null) {
                    // A ping of exactly 1000, the value storeConfig also leaves out of its
                    // ranking, makes the code check ports, re-ping every recommended node and make
                    // the first recommended node current. If the list is empty, the current node
                    // becomes null.
                    if (HttpClient.ping(currentNode.getIp(), true) == 1000.0F) {
                        NodeManager.instance.checkInvalidPorts(currentNode);
                        NodeManager nodeManager = NodeManager.instance;
                        for (VpnServer node : nodeManager.recommendedNodes) {
                            HttpClient.ping(node.getIp(), false);
                        }
                        VpnServer nextNode = !nodeManager.recommendedNodes.isEmpty()
                                ? nodeManager.recommendedNodes.get(0) : null;
                        NodeManager.instance.setCurrentNode(nextNode);
                    }

                    mainHandler.post(() -> activeConnection.connect());
                } else {
                    // 出错时，更新列表之后尝试重新再链接
                    reconnectPending = true;
                    fetchConfig(appContext, null);
                }
            }
        }).start();
    }

    @Override
    public void disconnect() {
        // The limit check and any deferred reconnect are cancelled before the controller stops, so
        // a config response that arrives later cannot restart the connection.
        ScheduledFuture task = this.limitCheckTask;
        if (task != null) {
            this.scheduler.remove((Runnable) task);
        }
        this.limitCheckTask = null;
        this.reconnectPending = false;
        VpnController connection = this.activeConnection;
        if (connection != null) {
            connection.disconnect();
        }

        // If no location response has been stored yet, the lookup is retried 200 ms later on the
        // main thread.
        if (!LocationSingleton.INSTANCE.initialized) {
            mainHandler.postDelayed(() -> LocationSingleton.INSTANCE.loadLocationSite(), 200L);
        }
    }

    @Override
    public boolean isConnected() {
        VpnController connection = this.activeConnection;
        return connection != null ? connection.isConnected() : false;
    }

    /**
     * Posts a message-list request and reschedules itself: 30 minutes after a status-1 reply,
     * otherwise after the stored retryDelay. An exception thrown while building or sending the
     * request is swallowed, and no further fetch is scheduled from here.
     */
    public final void fetchMessages() {
        try {
            MessageListRequest message = new MessageListRequest(0L, 0, 1, 2);

            HttpClient.post("http://vpn.example:8858/api/msg", message, MessageListResponse.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        long delay;
                        // Only status 1 counts as success. Any other status passes 0, which keeps
                        // the previous delay.
                        if (response.status == 1) {
                            List<MessageListResponse.MessageItem> msgs = response.msgs;
                            if (msgs != null && !msgs.isEmpty()) {
                                this.lastMessage = response;
                            }
                            delay = TimeUnit.MINUTES.toMillis(30L);
                        } else {
                            delay = 0L;
                        }
                        this.scheduleMessageFetch(delay);
                    }, throwable -> {
                        throwable.printStackTrace();
                        this.scheduleMessageFetch(0L);
                    });
        } catch (Exception e) {
            // 忽略
        }
    }

    /**
     * Created eagerly. getInstance and LocationDataCallback both use this instance.
     */
    public static VpnManager INSTANCE = new VpnManager();

    /**
     * Fallback config source, called when fetchConfig fails. Its body is a JSON wrapper, so
     * storeConfig is called with isServerList set to true.
     */
    public void loadServerList(final Context context, final ConnectCallback callback) {
        String url = "https://raw.githubusercontent.com/example-owner/vpn_res/master/servers_info";
        HttpClient.HttpCallback callbackHttp = new HttpClient.HttpCallback() {
            @Override
            public void onResponse(byte[] bytes) {
                storeConfig(context, bytes, callback, true);
            }

            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public void onError(Throwable th, String message) {
                try {
                    if (th != null) {
                        th.printStackTrace();
                    }

                    // A connect that was waiting on this config is abandoned by disconnecting.
                    if (reconnectPending) {
                        reconnectPending = false;
                        disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block posts the callback wrapper to the main thread on every
                    // error path.
                    Handler handler = mainHandler;
                    Runnable notifier = new ConnectNotifier(callback);
                    handler.post(notifier);
                }
            }
        };
        HttpClient.request(url, "GET", null, 2, callbackHttp);
    }

    /**
     * Chooses a controller from the preferred mode: 0 is automatic, 1 is UDP, 2 is TCP, and 3 or
     * any other value keeps the IKE default. In automatic mode it rates the network, forces TCP on
     * a private IPv4 address, and then lets a listed region or configured country override
     * everything with IKE.
     */
    public final VpnController chooseVpnType(Context context) {
        VpnType vpnType = VpnType.VPN_IKEV1;
        int preferredMode = CommonUtils.preferredMode(0);
        if (preferredMode == 0) {
            // 自动选择
            int networkClass;
            try {
                // Network classes are 0 for none or unknown, 1 for mobile behind a proxy, 2 for
                // slower mobile, 3 for faster mobile, 4 for Wi-Fi and 5 for LTE. Any exception
                // counts as 0.
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    int networkType = info.getType();
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        networkClass = 4;
                    } else if (networkType == ConnectivityManager.TYPE_MOBILE || networkType == ConnectivityManager.TYPE_MOBILE_DUN
                            || networkType == ConnectivityManager.TYPE_MOBILE_HIPRI || networkType == ConnectivityManager.TYPE_MOBILE_MMS
                            || networkType == ConnectivityManager.TYPE_MOBILE_SUPL) {
                        String proxyHost = Proxy.getDefaultHost();

                        // LTE is tested before the proxy, so LTE with a proxy still gets class 5.
                        if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                            networkClass = 5;
                        } else if (TextUtils.isEmpty(proxyHost)) {
                            boolean fastMobile;
                            switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    fastMobile = true;
                                    break;
                                default:
                                    fastMobile = false;
                                    break;
                            }

                            if (fastMobile) {
                                networkClass = 3;
                            } else {
                                networkClass = 2;
                            }
                        } else {
                            networkClass = 1;
                        }
                    } else {
                        networkClass = 0;
                    }
                } else {
                    networkClass = 0;
                }
            } catch (Throwable e) {
                networkClass = 0;
            }

            // Classes 1 and 2 choose TCP, classes 3 to 5 choose UDP, and class 0 keeps IKE.
            // Example: Wi-Fi gives 4, so UDP.
            if (networkClass != 1 && networkClass != 2) {
                if (networkClass == 3 || networkClass == 4 || networkClass == 5) {
                    vpnType = VpnType.VPN_UDP;
                }
            } else {
                vpnType = VpnType.VPN_TCP;
            }

            // 内网用户校验
            String localAddress = "";

            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

                search:
                while (interfaces.hasMoreElements()) {
                    Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            localAddress = address.getHostAddress();
                            // Only the first non-loopback IPv4 address found is examined, even if
                            // other interfaces have different addresses.
                            break search;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

            String[] parts = localAddress.split("\\.");
            boolean privateAddress = false;
            if (parts.length == 4) {
                int first = Integer.parseInt(parts[0]);
                int second = Integer.parseInt(parts[1]);
                if (first == 10 || first == 172 && second >= 16 && second <= 31 || first == 192 && second == 168) {
                    privateAddress = true;
                }
            }

            if (privateAddress) {
                vpnType = VpnType.VPN_TCP;
            }

            // 指定地区优先使用IKE连接
            boolean useIke;
            try {
                // A positive region code listed in PortCodes.codes forces IKE. Otherwise the saved
                // config's country list is matched against the device locale's country.
                int regionCode = LocationSingleton.INSTANCE.resolveRegionCode();
                boolean regionListed = false;
                if (regionCode > 0) {
                    for (int code : PortCodes.codes) {
                        if (code == regionCode) {
                            regionListed = true;
                            break;
                        }
                    }
                }

                if (!regionListed) {
                    // vpn_cfg is the file storeConfig writes. It is opened through appContext, so
                    // attach must have run first. A missing file or any other exception ends in
                    // the catch and means no IKE.
                    AppConfig config = (AppConfig) CommonUtils.readFile(appContext.openFileInput("vpn_cfg"), true);
                    if (config == null) {
                        useIke = false;
                    } else {
                        String country = Locale.getDefault().getCountry();
                        List<String> countries = config.getCountries();
                        useIke = countries != null && countries.contains(country);
                    }
                } else {
                    useIke = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                useIke = false;
            }

            // IKE is decided last, so it overrides both the network choice and the private-address
            // TCP rule.
            if (useIke) {
                vpnType = VpnType.VPN_IKEV1;
            }

        } else if (preferredMode != 3) {
            if (preferredMode == 2) {
                vpnType = VpnType.VPN_TCP;
            } else if (preferredMode == 1) {
                vpnType = VpnType.VPN_UDP;
            }
        }

        if (vpnType == VpnType.VPN_IKEV1) {
            return connections[1];
        } else {
            ((OpenVpnConnection) connections[0]).useUdp = vpnType == VpnType.VPN_UDP;
            return connections[0];
        }
    }

    @Override
    public void attach(Context context) {
        // Only the first call binds. Later calls return at once, so the context and the first
        // active choice are set only once.
        if (this.appContext != null) {
            return;
        }

        this.appContext = context.getApplicationContext();
        for (VpnController connection : this.connections) {
            connection.attach(appContext);
        }

        // A controller that already reports connected becomes active instead of a fresh choice.
        for (VpnController connection : this.connections) {
            if (connection.isConnected()) {
                this.activeConnection = connection;
                break;
            }
        }

        if (this.activeConnection == null) {
            this.activeConnection = chooseVpnType(appContext);
        }

    }

    /**
     * Decodes a config response, saves it to vpn_cfg, then on the main thread loads it into
     * NodeManager, ranks servers by ping on a worker thread and resumes a deferred connect. For
     * the server list, the wrapper's status field holds the encrypted config and its local field
     * holds a Base64 reporter, which is reported before the config is parsed. The primary source's
     * body is the encrypted text itself. Any failure is printed and nothing is stored.
     */
    public final void storeConfig(final Context context, final byte[] response,
                                  final ConnectCallback connectCallback, boolean isServerList) {
        try {
            final AppConfig data;
            String json;
            if (isServerList) {
                String str = new String(response);

                // 备用地址：解析加密配置及上报信息
                ReportConfig config = CommonUtils.parseJson(str, ReportConfig.class);

                String decrypted = CommonUtils.decrypt("CHANGEME", config.status);

                ReportConfig.Reporter reporter;
                try {
                    byte[] decoded = Base64Util.decode(config.local);
                    String report = new String(decoded, "utf-8");
                    reporter = CommonUtils.parseJson(report, ReportConfig.Reporter.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    reporter = null;
                }

                if (reporter != null) {
                    reporter.report(this.appContext);
                }

                json = decrypted;
            } else {
                String str = new String(response);
                json = CommonUtils.decrypt("CHANGEME", str);
            }

            data = CommonUtils.parseJson(json, AppConfig.class);
            CommonUtils.writeFile(context.openFileOutput("vpn_cfg", Context.MODE_PRIVATE),
                    data, true);

            mainHandler.post(() -> {
                NodeManager.instance.loadConfig(data);
                NodeManager.instance.loadRecommended();
                // 获取一次ping
                (new Thread(() -> {
                    NodeManager nodeManager = NodeManager.instance;
                    if (nodeManager.config != null) {
                        long pingTime = nodeManager.context.getSharedPreferences("vpapp", Context.MODE_PRIVATE).getLong("ping_time", -1L);
                        long elapsed = System.currentTimeMillis() - pingTime;
                        // Ranking runs at most once an hour. It is skipped when ping_time is less
                        // than an hour old; the -1 default or a time in the future makes it run.
                        if (!(elapsed >= 0L && elapsed < TimeUnit.HOURS.toMillis(1L))) {
                            TreeMap<Float, String> pingTreeMap = new TreeMap<>();
                            List<AppConfig.ServerInfo> servers = nodeManager.config.getServers();
                            HashMap<String, Long> hostPingMap = new HashMap<>();

                            for (AppConfig.ServerInfo serverInfo : servers) {
                                Float ping = HttpClient.ping(serverInfo.getHost(), true);
                                // An unreachable host gets 1000 in the per-host map but is kept
                                // out of the ranking.
                                if (ping.floatValue() == 1000.0F) {
                                    hostPingMap.put(serverInfo.getHost(), 1000L);
                                    continue;
                                }
                                hostPingMap.put(serverInfo.getHost(), (long) ping.floatValue());
                                // Equal pings are pushed up by 0.0001 so each host keeps its own
                                // key in the sorted map. Example: two hosts at 45.0 become 45.0
                                // and 45.0001.
                                while (pingTreeMap.containsKey(ping)) {
                                    ping = ping + 0.0001F;
                                }
                                pingTreeMap.put(ping, serverInfo.getHost());
                            }

                            for (VpnServer server : nodeManager.nodes) {
                                server.pingTime = hostPingMap.get(server.ip);
                            }

                            Set<Float> pings = pingTreeMap.keySet();
                            // Keys come out in ascending order, so servers are appended fastest
                            // first, after any entries already in recommendedNodes, and duplicates
                            // are skipped.
                            for (Float ping : pings) {
                                String host = pingTreeMap.get(ping);
                                for (VpnServer server : nodeManager.nodes) {
                                    if (server.ip.equals(host) && !nodeManager.recommendedNodes.contains(server)) {
                                        nodeManager.recommendedNodes.add(server);
                                    }
                                }
                            }

                            Set<String> recomms = new HashSet<>();
                            for (VpnServer server : nodeManager.recommendedNodes) {
                                if (server != null) {
                                    recomms.add(String.valueOf(server.id));
                                }
                            }
                            // The recommended ids and the ranking time are committed together, so
                            // the one-hour gate starts from this moment.
                            nodeManager.context.getSharedPreferences("vpapp", Context.MODE_PRIVATE).edit().putStringSet("recom", recomms).putLong("ping_time", System.currentTimeMillis()).commit();
                            nodeManager.selectDefaultNode();
                        }
                    }
                    // Recommended nodes are reloaded whether or not ranking ran.
                    NodeManager.instance.loadRecommended();
                })).start();

                // Runs right after the ping thread starts, so a deferred connect does not wait for
                // ranking.
                if (reconnectPending) {
                    reconnectPending = false;
                    connect();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void scheduleMessageFetch(long delay) {
        // Example: a success stores 30 minutes; a later failure passes 0 and reuses those 30
        // minutes. Only before any stored delay does 0 become 15 minutes.
        if (delay > 0L) {
            this.retryDelay = delay;
        }

        if (this.retryDelay == 0L) {
            this.retryDelay = TimeUnit.MINUTES.toMillis(15L);
        }

        this.mainHandler.postDelayed(() -> {
            fetchMessages();
        }, this.retryDelay);
    }


    // fetch的在线域名列表
    public void fetchConfig(final Context context, final ConnectCallback callback) {
        // Primary config source. A success goes to storeConfig as encrypted text, and any error
        // falls back to loadServerList with the same callback.
        String url = "http://www.config.example/vpn.php";
        HttpClient.HttpCallback configCallback = new HttpClient.HttpCallback() {
            @Override
            public void onResponse(byte[] bytes) {
                storeConfig(context, bytes, callback, false);
            }

            @Override
            public void onError(Throwable throwable, String s) {
                loadServerList(context, callback);
            }

            @Override
            public int getRetryCount() {
                return 0;
            }

        };
        HttpClient.request(url, "GET", null, 1, configCallback);
    }

    public void startup(Context context) {

        String processName;
        // The process name is read once from /proc and cached, so the setup below runs only in the
        // app's main process. In any other process, startup does nothing.
        if (TextUtils.isEmpty(currentProcessName)) {
            Integer pid = android.os.Process.myPid();
            FileReader reader = null;
            try {
                String path;
                if (pid != null) {
                    path = "/proc/" + pid + "/cmdline";
                } else {
                    path = "/proc/self/cmdline";
                }

                reader = new FileReader(path);
                // cmdline is NUL-separated; trim strips the trailing NUL characters, because it
                // removes every character at or below a space.
                processName = (new BufferedReader(reader)).readLine().trim();
            } catch (Throwable e) {
                // A read failure gives an empty name, which never matches the package name.
                // Because it is empty, the next call reads the name again.
                processName = "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        // 忽略
                    }
                }
            }
            currentProcessName = processName;
        } else {
            processName = currentProcessName;
        }

        if (processName.equals(context.getPackageName())) {

            LocationSingleton.INSTANCE.start(context.getApplicationContext());

            fetchConfig(context, null);
            NodeManager.instance.init(context);

            // getConfig from Server
            scheduler.scheduleAtFixedRate(() -> {
                try {
                    fetchConfig(context, null);
                    mainHandler.post(() -> {
                        LocationSingleton.INSTANCE.loadLocationSite();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 10L, 60L, TimeUnit.MINUTES);

            // 获取公告等数据
            retryDelay = 0L;
            // retryDelay was just set to 0, so the first message fetch is posted with no delay.
            mainHandler.postDelayed(() -> {
                fetchMessages();
            }, retryDelay);

            // 加载内置CA证书
            if (this.connections == null) {
                X509Certificate certificate;
                try {
                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    // The bytes from NativeUtils.a are passed to the X.509 parser. Null bytes or a
                    // failure leaves the certificate null, and the keystore step is skipped.
                    byte[] bytes = NativeUtils.a(context.getAssets().open("ca.data"));
                    if (bytes != null) {
                        certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(bytes));
                    } else {
                        certificate = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    certificate = null;
                } catch (CertificateException e) {
                    e.printStackTrace();
                    certificate = null;
                }

                if (certificate != null) {
                    try {
                        // After the certificate is stored, the trusted-certificate manager is
                        // reset and the certificates are refreshed on a separate thread.
                        KeyStore store = KeyStore.getInstance("LocalCertificateStore");
                        store.load(null, null);
                        store.setCertificateEntry(null, certificate);
                        TrustedCertificateManager.getInstance().reset();

                        new Thread(CommonUtils::refreshCertificates).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    byte[] bytes = NativeUtils.a(context.getAssets().open("ikev2.pro"));
                    // The bundled IKE profile gets a fresh UUID on each startup, a fixed password
                    // and the EAP type, then becomes CommonUtils.defaultProfile. Only IOException
                    // is caught around this block.
                    org.ikev2.android.data.VpnProfile ikev2Profile = CommonUtils.parseJson(new String(bytes), org.ikev2.android.data.VpnProfile.class);
                    ikev2Profile.setUUID(UUID.randomUUID());
                    ikev2Profile.setPassword("YOUR_IKEV2_PASSWORD");
                    ikev2Profile.setVpnType(org.ikev2.android.data.VpnType.IKEV2_EAP);

                    CommonUtils.defaultProfile = ikev2Profile;

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 导入OpenVPN配置
                VpnProfile profile = null;
                try {
                    // The OpenVPN profile is imported from the asset only when none is stored yet.
                    // If parsing fails, profile stays null and is passed to the store calls as it
                    // is.
                    if (!VpnProfileStore.hasProfile(context)) {
                        byte[] bytes = NativeUtils.a(context.getAssets().open("open.vp"));
                        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                        ConfigParser parser = new ConfigParser();

                        try {
                            parser.parseConfig(new InputStreamReader(stream));
                            profile = parser.convertProfile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ConfigParser.ConfigParseError e) {
                            e.printStackTrace();
                        }

                        VpnProfileStore.getManager(context).setDefaultProfile(profile);
                        VpnProfileStore.getManager(context).save(context);
                        VpnProfileStore.getManager(context).saveProfile(context, profile);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The order matters: chooseVpnType casts index 0 to OpenVpnConnection and returns
                // index 1 for IKE.
                connections = new VpnController[]{new OpenVpnConnection(), new Ikev2Connection(context)};
            }
        }
    }

    /**
     * Shared by all instances. When it is null or empty, startup reads the name again.
     */
    public static String currentProcessName;

    public void setPermitted(boolean value) {
        // Only a later call with true enables connect again.
        this.permitted = value;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the active controller. With none active, they are dropped.
        VpnController connection = this.activeConnection;
        if (connection != null) {
            connection.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setCallback(ConnectPresenterBase listener) {
        // A null listener is ignored, so the previous listener stays in place.
        if (listener == null) {
            return;
        }

        this.statusListener = listener;
        VpnController connection = this.activeConnection;
        if (connection != null) {
            connection.setCallback(listener);
            // The current node's name is sent to the new listener only when a controller is
            // active.
            VpnServer currentNode = NodeManager.instance.getCurrentNode();
            if (currentNode != null) {
                this.statusListener.onMessage(currentNode.getName());
            }
        }

    }

    @Override
    public void prepare() {
        // Forwards to the active controller only. With none active, nothing happens.
        VpnController connection = this.activeConnection;
        if (connection != null) {
            connection.prepare();
        }

    }
}
