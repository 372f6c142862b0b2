/*
 * Starts the app's shared services when the process starts. It binds HttpClient to the
 * application, initialises UserProfileStore, FirebaseLogger and NativeAdManager, and registers a
 * security provider. VpnManager is started last.
 */
package com.dradatro.app.anyvpn;

import com.blinkt.openvpn.core.ICSOpenVPNApplication;

import org.ikev2.android.security.LocalCertificateKeyStoreProvider;

import java.security.Security;

import app.ads.NativeAdManager;
import app.vpn.client.core.user.UserProfileStore;
import app.vpn.connection.VpnManager;
import app.vpn.util.HttpClient;
import e.j.a.b.analytics.FirebaseLogger;

/** The manifest's Application: creates and sets going the singletons the screens read. */
public class VpnApplication extends ICSOpenVPNApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Done before every other call, so each of them runs with HttpClient already bound to the
        // application.
        HttpClient.appContext = this;
        UserProfileStore.INSTANCE.init(this);
        FirebaseLogger.getInstance().init(this);
        NativeAdManager.instance.init(this);
        Security.addProvider(new LocalCertificateKeyStoreProvider());
        VpnManager.INSTANCE.startup(this);
    }
}
