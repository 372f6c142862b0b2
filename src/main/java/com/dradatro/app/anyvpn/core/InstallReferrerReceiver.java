/*
 * Obtains the app's install referrer and uploads it. onReceive chooses a path from the Play Store
 * versionCode. Below the threshold it reads the "referrer" extra from the intent; otherwise it
 * connects to the Install Referrer service, and a successful setup makes reportInstallReferrer
 * append the click and install timestamps, save the result and upload it. Both paths then pass the
 * same context and intent to e.g.a.b.a.a_2. A successful upload clears the saved referrer and
 * retry flag, and checkInstallReferrer uses those saved values to rerun or resend.
 */
package com.dradatro.app.anyvpn.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.vpn.model.StatusResponse;
import app.vpn.model.UserChannelInfo;
import app.vpn.util.HttpClient;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public String logTag = "VPN_REF";

    public InstallReferrerClient installReferrerClient;

    /**
     * Stored by onReceive so that the referrer callbacks, which run later, can reach them. The
     * intent is null when the call comes from checkInstallReferrer.
     */
    public Context context; public Intent intent;

    public static void startReferrerClient(InstallReferrerReceiver receiver) {
        receiver.connectReferrerClient();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays -1 when the Play Store package is missing or the lookup fails, which sends control
        // down the intent-extra path.
        int googlePlayVersioncode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.android.vending", 0);
            googlePlayVersioncode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.context = context; this.intent = intent;
        // Set before any HttpClient call so that savePref and post have a context to use.
        HttpClient.appContext = context.getApplicationContext();

        if (googlePlayVersioncode < 80837300) { // google play version limitation
            try {
                // A null intent makes this call throw, and the catch below absorbs it. The decoded
                // extra is uploaded as-is.
                String refer = this.intent.getStringExtra("referrer");
                Log.w(logTag, "refer: " + refer);
                if (!TextUtils.isEmpty(refer)) {
                    uploadReferrer(URLDecoder.decode(refer, "utf-8") );
                }
                new e.g.a.b.a.a_2().onReceive(this.context, this.intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            connectReferrerClient();
        }
    }

    public final void connectReferrerClient() {
        try {
            // A null context is only possible if this runs before onReceive. The exception is
            // caught and printed, so no connection is attempted.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            installReferrerClient = InstallReferrerClient.newBuilder(context).build();
            installReferrerClient.startConnection(referrerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public InstallReferrerStateListener referrerListener = new InstallReferrerStateListener() {

        @Override
        public void onInstallReferrerServiceDisconnected() {
        }

        @Override
        public void onInstallReferrerSetupFinished(int respCode) {
            // Only OK leads to a report. Other codes and disconnects are just logged, with no
            // retry.
            switch (respCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK: {
                    Log.w(logTag, "resp: ok");
                    reportInstallReferrer();
                } break;

                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    Log.w(logTag, "resp: unavailable");
                    break;

                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    Log.w(logTag, "resp: not supported");
                    break;
            }
        }
    };

    public final void reportInstallReferrer() {
        try {
            // For example, "utm_source=x" becomes
            // "utm_source=x&clickSeconds=<click>&installSeconds=<install>". If reading fails, the
            // flag is set so that checkInstallReferrer reruns the whole flow next time.
            ReferrerDetails rd       = installReferrerClient.getInstallReferrer();
            String referrer          = rd.getInstallReferrer();

            referrer        += "&clickSeconds=" + rd.getReferrerClickTimestampSeconds();
            referrer        += "&installSeconds=" + rd.getInstallBeginTimestampSeconds();

            Log.w(logTag, "msg: " + referrer);
            // Saved before uploading, so a failed upload can be resent later from
            // checkInstallReferrer.
            HttpClient.savePref("app.install.referer", referrer);
            uploadReferrer(referrer);
        } catch (Exception e) {
            HttpClient.savePref("app.install.flag", true);
            e.printStackTrace();
        }
        // the details are read (or failed): the referrer service is no longer needed
        installReferrerClient.endConnection();

        try {
            new e.g.a.b.a.a_2().onReceive(this.context, this.intent);
        } catch (Throwable e) { e.printStackTrace(); }
    }

    /**
     * Posts the message to "s/gpch" inside a UserChannelInfo with 0L. Only status 1 clears both
     * prefs; a failed upload is just logged and the prefs stay, so a later check retries it.
     */
    public final void uploadReferrer(String msg) {
        HttpClient.post("s/gpch",
                    new UserChannelInfo(0L, msg),
                    StatusResponse.class)
        .observeOn(Schedulers.io()).subscribe(resp -> {
            Log.w(logTag, "up: ok=" + resp.status);
            if (resp.status == 1) {
                HttpClient.savePref("app.install.referer", "");
                HttpClient.savePref("app.install.flag", false);
            }
        }, err -> {
            Log.w(logTag, "up: fail");
        });
    }

    /**
     * When the flag is true, the full onReceive runs with a null intent. Otherwise any non-empty
     * saved referrer is uploaded again.
     */
    public static void checkInstallReferrer(Context context) {

        try {
            HttpClient.appContext = context.getApplicationContext();
            boolean noFlag = HttpClient.getPref("app.install.flag", false);
            InstallReferrerReceiver obj = new InstallReferrerReceiver();
            if (noFlag) {
                obj.onReceive(context, null);
            } else {
                String referrer = HttpClient.getPref("app.install.referer", "");
                if (!TextUtils.isEmpty(referrer)) {
                    obj.uploadReferrer(referrer);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
