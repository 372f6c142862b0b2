/*
 * Networking and storage for the app. execute does one HttpURLConnection exchange; request wraps
 * it with retries and a callback, while post and get wrap it in RxJava Singles on the io
 * scheduler. One private SharedPreferences file holds the app's values through getValue and
 * putValue. Those, and the device helpers, read the static appContext, which must be set before
 * any of them runs.
 */
package app.vpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import app.net.HttpRequest;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** HTTP calls, ping and the app's one preference store. */
public final class HttpClient {
    /** Relative paths ("signin", "s/send", ...) resolve against this. */
    public static String baseUrl = "http://vpn.example:8858/";
    /**
     * Null until assigned. prefs(null), getAid, getVersionCode, sendEmail and
     * CommonUtils.isNetworkAvailable all read it.
     */
    public static Context appContext;
    /**
     * Name of the one preferences file. putString writes to other files named by its caller.
     */
    private static final String PREFS = "app_vpn2";
    private static final Gson GSON = new Gson();

    /**
     * getRetryCount sets a lower bound on retries: request uses the larger of it and its own
     * retries argument. onError fires once, after every attempt has failed.
     */
    public interface HttpCallback {
        void onResponse(byte[] response);

        void onError(Throwable error, String message);

        int getRetryCount();
    }

    private HttpClient() {
    }

    private static String resolve(String path) {
        // Absolute http and https URLs pass through unchanged. Other paths are appended to baseUrl
        // as they stand, with no slash added or removed.
        return path.startsWith("http://") || path.startsWith("https://") ? path : baseUrl + path;
    }

    /** One exchange; throws on a network error or a non-2xx reply. */
    private static byte[] execute(String url, String method, byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            // Waits at most 10 s to connect and 15 s between reads. A timeout throws an
            // IOException like any other network error.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // Output is enabled only when there is a body, so a GET without one sends no request
            // body.
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Example: a 404 throws "HTTP 404 signin", quoting the url argument as passed, not as
            // resolved. request treats it as a failed attempt.
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " " + url);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // Reads in 8 KB chunks until the stream ends, so the whole reply is held in
                // memory.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toByteArray();
            }
        } finally {
            // Runs on every path, including the non-2xx throw, so each exchange releases its
            // connection.
            conn.disconnect();
        }
    }

    /** Asynchronous request, tried 1 + retries times; the callback runs on a worker thread. */
    public static void request(String url, String method, HttpRequest request, int retries, HttpCallback callback) {
        Schedulers.io().scheduleDirect(() -> {
            // Example: retries 2 with a callback whose getRetryCount is 0 gives 1 + 2 = 3
            // attempts, made one after another on the io thread.
            int attempts = 1 + Math.max(retries, callback.getRetryCount());
            Throwable last = null;
            for (int i = 0; i < attempts; i++) {
                byte[] reply;
                try {
                    reply = execute(url, method, request != null ? request.body : null,
                            request != null ? request.headers : null);
                } catch (Throwable e) {
                    last = e;
                    // Retries immediately with no delay. last keeps only the most recent failure,
                    // which is the one passed to onError.
                    continue;
                }
                try {
                    // A throw from onResponse is only printed. It is neither retried nor reported
                    // to onError, because the attempt itself succeeded.
                    callback.onResponse(reply);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
            try {
                // String.valueOf turns a null message into the text "null", so the message
                // argument is never null.
                callback.onError(last, String.valueOf(last.getMessage()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /** POST body as JSON (Gson), parse the reply into type. */
    public static <T> Single<T> post(String path, Object body, Class<T> type) {
        // The body goes out as Gson JSON in UTF-8 with a JSON Content-Type header, and the reply
        // is decoded as UTF-8 and parsed into type. Nothing runs until subscription, and each
        // subscription sends a new request.
        return Single.fromCallable(() -> GSON.fromJson(new String(execute(path, "POST",
                GSON.toJson(body).getBytes("UTF-8"),
                Collections.singletonMap("Content-Type", "application/json; charset=UTF-8")), "UTF-8"), type))
                .subscribeOn(Schedulers.io());
    }

    /** GET, the reply as text. */
    public static Single<String> get(String url, Map<String, String> headers) {
        // headers may be null. Like post, each subscription performs its own request on the io
        // scheduler.
        return Single.fromCallable(() -> new String(execute(url, "GET", null, headers), "UTF-8"))
                .subscribeOn(Schedulers.io());
    }

    /** Round-trip time to host in ms (mean of three probes when average), 1000 when unreachable. */
    public static float ping(String host, boolean average) {
        // Example: with average set, probes of 20, 30 and 40 ms give 90 / 3 = 30. Any single
        // unreachable probe or a failed name lookup returns 1000 at once, and the result is capped
        // at 1000 as well.
        int probes = average ? 3 : 1;
        long total = 0L;
        try {
            InetAddress address = InetAddress.getByName(host);
            for (int i = 0; i < probes; i++) {
                long start = System.nanoTime();
                if (!address.isReachable(1000)) return 1000.0F;
                total += System.nanoTime() - start;
            }
        } catch (Exception e) {
            return 1000.0F;
        }
        return Math.min(1000.0F, total / 1e6F / probes);
    }

    // ---- the one preference store ----

    private static SharedPreferences prefs(Context context) {
        // Every getValue and putValue call passes null, so they always use appContext and the
        // PREFS file.
        return (context != null ? context : appContext).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, T def) {
        Object v = prefs(null).getAll().get(key);
        // Example: stored Integer 2 with def 0 gives 2, but def 0L gives def, since an Integer is
        // not a Long. With a null def any stored value is returned unchecked; a mismatch shows up
        // as a ClassCastException where the caller assigns it. getAll copies the whole map on each
        // call.
        return v != null && (def == null || def.getClass().isInstance(v)) ? (T) v : def;
    }

    @SuppressWarnings("unchecked")
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor e = prefs(null).edit();
        // Types without their own putter are stored as toString text. For example, a Double 1.5 is
        // saved as "1.5", so a later getValue with a Double def returns def. A null value removes
        // the key.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof Set) e.putStringSet(key, (Set<String>) value);
        else if (value == null) e.remove(key);
        else e.putString(key, value.toString());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getValue sees the change immediately.
        e.apply();
    }

    public static long getLong(String key, long def) {
        // def is boxed as a Long, so only a value stored as a Long is returned. A value saved as
        // an Integer gives def.
        return getValue(key, def);
    }

    public static void putLong(String key, long value) {
        putValue(key, value);
    }

    public static String getString(String key, String def) {
        return getValue(key, def);
    }

    public static <T> T getPref(String key, T def) {
        return getValue(key, def);
    }

    public static void savePref(String key, Object value) {
        putValue(key, value);
    }

    /**
     * Writes to the preferences file named by name, not to PREFS, so getValue never sees these
     * values.
     */
    public static void putString(Context context, String name, String key, String value) {
        (context != null ? context : appContext).getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Unlike getValue there is no type check against def. Any stored value is returned as it is.
     */
    public static Object getConfig(Context context, String key, Object def) {
        Object v = prefs(context).getAll().get(key);
        return v != null ? v : def;
    }

    /** True when the backend handed its own ip2loc address (ReportConfig's "git.client.local"). */
    public static boolean isLocationOverridden() {
        // Both a missing key and an empty string count as not overridden.
        return !TextUtils.isEmpty(getString("git.client.local", ""));
    }

    // ---- device and app ----

    public static String getAid() {
        // Settings.Secure.ANDROID_ID, read through appContext.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // Returns 0 when the package lookup fails, so getDeviceInfo still builds its text.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDeviceInfo() {
        // Multi-line text of maker, model, Android release and SDK level, version code and
        // ANDROID_ID.
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")\nApp version: " + getVersionCode() + "\nID: " + getAid();
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null or empty gives false before the pattern is tried, and the pattern must match the
        // whole text.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** True while a VPN interface (tun/ppp) is up on the device. */
    public static boolean isVpnEnabled() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                // An interface counts when it is up and its name begins with tun or ppp. Any
                // exception while listing interfaces gives false.
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getRxBytes() {
        // Bytes received by the whole device since boot, not by this app alone. TrafficStats
        // returns -1 where the counters are unsupported.
        return TrafficStats.getTotalRxBytes();
    }

    public static void sendEmail(String to, String subject, String text) {
        // The mailto URI and EXTRA_EMAIL both carry the address, since mail apps read one or the
        // other.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Needed because the intent is started from the application context, not from an Activity.
        // A missing mail app only prints the exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // A non-Activity context such as the application context needs a new task to start an
        // Activity. An Activity context opens the screen in its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
