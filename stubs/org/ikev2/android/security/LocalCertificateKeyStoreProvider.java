// Stand-in for the strongSwan engine's JCA provider of the "LocalCertificateStore" key store (imported CA certificates).
package org.ikev2.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", "1.0", "KeyStore of CA certificates the app imported");
        put("KeyStore.LocalCertificateStore", LocalCertificateKeyStoreSpi.class.getName());
    }
}
