/*
 * Reporter.report saves non-empty status and local values into the "app_vpn2" store through
 * HttpClient.putString. It skips any value that equals its built-in default address.
 */
package app.vpn.model2;

import android.content.Context;
import android.text.TextUtils;

import app.vpn.util.HttpClient;

public final class ReportConfig {
    public String status;
    public String local;

    public static class Reporter {
        public String status;
        public String local;

        public void report(Context context) {
            // Each key is checked and written on its own, so an empty or default value leaves the
            // earlier saved value untouched.
            if (!TextUtils.isEmpty(status) && !"http://collect.example:8858/collect".equals(this.status)) {
                HttpClient.putString(context, "app_vpn2", "git.client.status", this.status);
            }
            if (!TextUtils.isEmpty(local) && !"http://iplookup.example:9091/util/ip2loc".equals(this.local)) {
                HttpClient.putString(context, "app_vpn2", "git.client.local", this.local);
            }
        }
    }
}
