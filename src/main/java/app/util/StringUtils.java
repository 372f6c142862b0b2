package app.util;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Appends the parts in order. No parts gives "", and a null part appends the text "null".
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        return sb.toString();
    }
}
