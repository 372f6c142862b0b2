/*
 * Snapshot of app settings taken from HttpClient when the object is constructed.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import app.vpn.util.HttpClient;

public class AppSettings implements IMembers {

    public String aid;

    public boolean bvpn;

    public String country;

    public AppSettings() {
        aid = HttpClient.getAid();
        bvpn = HttpClient.isVpnEnabled();
        // country falls back to an empty string when no local country is stored.
        country = HttpClient.getString("app.local.country", "");
    }

}
