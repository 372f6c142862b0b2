/*
 * Thin static access to HttpClient's one preference store. get applies the same rule as getValue:
 * a stored value of another type than def returns def.
 */
package app.vpn.util;

/** Reads and writes HttpClient's preference store. */
public final class AppPreferences {
    private AppPreferences() {
    }

    public static <T> T get(String key, T def) {
        return HttpClient.getValue(key, def);
    }

    public static void put(String key, Object value) {
        HttpClient.putValue(key, value);
    }
}
