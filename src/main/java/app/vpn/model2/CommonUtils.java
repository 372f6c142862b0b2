/*
 * Static helpers shared across the app. They cover Gson parsing, object files tagged with their
 * class name, decryption of the config text and reads of stored choices from HttpClient's
 * preference store. They also handle the network check, the IP look-up Single and the certificate
 * reload. Every stored value goes through HttpClient.getValue and putValue, so
 * HttpClient.appContext must be set first.
 */
package app.vpn.model2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import org.ikev2.android.data.VpnProfile;
import org.ikev2.android.logic.TrustedCertificateManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.vpn.model.IpInfo;
import app.vpn.util.Base64Util;
import app.vpn.util.HttpClient;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;

/** JSON, object files, the config cipher, stored choices and look-ups shared by the app. */
public final class CommonUtils {
    /** HttpClient store key of the connect mode: 0 auto, 1 UDP, 2 TCP, 3 IKEv2 (an Integer). */
    public static final String KEY_CONNECT_MODE = "app.vpn.connect.mode";
    /** HttpClient store key of the per-app proxy selection (a string set of package names). */
    public static final String KEY_SELECTED_PACKAGES = "app.vpn.proxy.packages";
    /**
     * One Gson shared by all helpers here.
     */
    private static final Gson GSON = new Gson();

    /** The IKEv2 profile VpnManager.startup reads from assets. */
    public static VpnProfile defaultProfile;

    private CommonUtils() {
    }

    public static <T> T parseJson(String json, Class<T> type) {
        // Gson maps JSON fields to type's fields by name. Malformed JSON throws instead of
        // returning null.
        return GSON.fromJson(json, type);
    }

    /**
     * Writes obj as its class name on the first line and its JSON after it; gzip compresses the
     * file. Closes out; false when writing failed.
     */
    public static boolean writeFile(OutputStream out, Object obj, boolean gzip) {
        // Example: an IpInfo object gives a first line "app.vpn.model.IpInfo" and its JSON on the
        // next. The writer is closed before the method returns. A failure while closing, such as
        // writing the gzip trailer, is caught and also gives false.
        try (Writer w = new OutputStreamWriter(gzip ? new GZIPOutputStream(out) : out, StandardCharsets.UTF_8)) {
            w.write(obj.getClass().getName() + "\n" + GSON.toJson(obj));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Reads what writeFile wrote with the same gzip flag; null when the file is empty or unreadable. */
    public static Object readFile(InputStream in, boolean gzip) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(gzip ? new GZIPInputStream(in) : in,
                StandardCharsets.UTF_8))) {
            // The first line names the class to build, so the same call restores any type
            // writeFile stored. A class name that no longer resolves throws, which gives null.
            String type = r.readLine();
            return type == null ? null : GSON.fromJson(r, Class.forName(type));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * data is standard Base64 of AES/ECB/PKCS5Padding ciphertext of UTF-8 text; the AES key is the
     * first 16 bytes of SHA-256(key). Throws on bad input.
     */
    public static String decrypt(String key, String data) throws Exception {
        // The AES key is the first 16 bytes of the 32-byte SHA-256 of the passphrase, so this is
        // AES-128. ECB needs no IV, so the ciphertext alone decrypts. A wrong key most often fails
        // the padding check and throws.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return new String(cipher.doFinal(Base64Util.decode(data)), StandardCharsets.UTF_8);
    }

    /** The connect mode chosen in ConnectModeView, def when none was chosen. */
    public static int preferredMode(int def) {
        // Because getValue checks the type against def, a value stored under this key as anything
        // but an Integer returns def.
        return HttpClient.getValue(KEY_CONNECT_MODE, def);
    }

    /** The packages checked in AppsManagerActivity. */
    public static HashSet<String> getSelectedPackages() {
        // The copy keeps callers from changing the set held by SharedPreferences, so edits must be
        // saved back through putValue to persist. Nothing stored gives an empty set.
        Set<String> stored = HttpClient.getValue(KEY_SELECTED_PACKAGES, (Set<String>) new HashSet<String>());
        return new HashSet<>(stored);
    }

    public static void saveToken(String token) {
        // Goes through putValue, so a null token removes the key instead of storing text.
        HttpClient.putValue("app.user.token", token);
    }

    public static boolean isNetworkAvailable() {
        // False when there is no ConnectivityManager, no active network, or a network that is not
        // yet connected.
        ConnectivityManager cm = (ConnectivityManager) HttpClient.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Looks up this device's public IP and its place (GET ipinfo on the base URL). */
    public static Single<IpInfo> requestIpInfo() {
        // The relative path resolves against HttpClient.baseUrl with no extra headers. The request
        // runs on the io scheduler when subscribed, and a network or parse error reaches the
        // Single's onError.
        return HttpClient.get("ipinfo", null).map(json -> parseJson(json, IpInfo.class));
    }

    /** The country of this device's public IP (IpInfo.country). */
    public static Single<IpInfo> fetchCountry() {
        // The same Single as requestIpInfo. The caller reads the country from the IpInfo it emits.
        return requestIpInfo();
    }

    public static <T> Single<T> assemble(Single<T> single) {
        // Runs the Single through RxJava's global assembly hook, so any installed plugin wraps it
        // as it does library-built Singles.
        return RxJavaPlugins.onAssembly(single);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the exception, so code after the call can
            // still see the interruption. The sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** Reloads the trusted CA certificates, the one just added by VpnManager.startup among them. */
    public static void refreshCertificates() {
        TrustedCertificateManager.getInstance().load();
    }
}
