// Stand-in for the strongSwan engine's CA list (org.ikev2.android.logic.TrustedCertificateManager).
package org.ikev2.android.logic;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrustedCertificateManager {

    private static final TrustedCertificateManager instance = new TrustedCertificateManager();

    private Map<String, X509Certificate> certificates = new HashMap<>();
    private boolean loaded;

    public static TrustedCertificateManager getInstance() {
        return instance;
    }

    /** Reads the CA certificates of the app's local certificate store once (again after reset). */
    public synchronized TrustedCertificateManager load() {
        if (loaded) return this;
        Map<String, X509Certificate> found = new HashMap<>();
        try {
            KeyStore store = KeyStore.getInstance("LocalCertificateStore");
            store.load(null, null);
            for (String alias : Collections.list(store.aliases())) {
                Certificate cert = store.getCertificate(alias);
                if (cert instanceof X509Certificate) found.put(alias, (X509Certificate) cert);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        certificates = found;
        loaded = true;
        return this;
    }

    /** Makes the next load read the store again. */
    public synchronized void reset() {
        loaded = false;
    }
}
