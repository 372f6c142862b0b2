/*
 * Builds a map from country code to English country name from every locale the runtime offers, and
 * stores it in the shared location singleton's cache field.
 */
package app.vpn.connection;

import android.text.TextUtils;

import com.dradatro.app.anyvpn.core.LocationSingleton;

import java.util.HashMap;
import java.util.Locale;

public class CountryLoader implements Runnable {
    public final LocationSingleton singleton;

    public CountryLoader(LocationSingleton singleton) {
        super();
        this.singleton = singleton;
    }

    @Override
    public void run() {
        try {
            Locale displayLocale = Locale.ENGLISH;
            Locale[] availableLocales = Locale.getAvailableLocales();
            // The map is replaced, not cleared, so each run starts from an empty map.
            singleton.cache = new HashMap<>();

            for (Locale locale : availableLocales) {
                String country = locale.getCountry();
                String displayCountry = locale.getDisplayCountry(displayLocale);
                // Language-only locales have an empty country code and are skipped. A repeated
                // code overwrites the entry with the same English name.
                if (!TextUtils.isEmpty(country)) {
                    singleton.cache.put(country, displayCountry);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
